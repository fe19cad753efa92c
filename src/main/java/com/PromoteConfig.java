/*
 * Data holder for promotion settings: the app list, five placements and three text fields, with
 * getters only, so Gson fills the private fields directly. getPromoteElement maps a numeric
 * placement type to one of the five PromoteElement fields, and each element names its items
 * through indices kept as one comma-separated string. Any field missing from the JSON stays null,
 * or false for booleans.
 */
package com;

import java.util.List;

/**
 * Promotion config read by Gson. Each placement (enter, insert, banner, icon1, exit) lists, in
 * promoteInd, comma separated indices into promoteList.
 */
public class PromoteConfig {
    private String appName;
    private String toPkg;
    private String dataVersion;
    private List<PromoteItem> promoteList;
    private PromoteElement promoteEnter;
    private PromoteElement promoteInsert;
    private PromoteElement promoteBanner;
    private PromoteElement promoteIcon1;
    private PromoteElement promoteExit;

    public String getAppName() {
        return appName;
    }

    public String getToPkg() {
        return toPkg;
    }

    public String getDataVersion() {
        return dataVersion;
    }

    public List<PromoteItem> getPromoteList() {
        return promoteList;
    }

    /**
     * type follows PromoteStore: 0 enter, 1 insert, 2 banner, 3 icon1, 4 exit; others give enter.
     */
    public PromoteElement getPromoteElement(int type) {
        // Any type outside 1 to 4 falls to enter; for example 7 or -1 returns promoteEnter, just
        // as 0 does.
        switch (type) {
            case 1:
                return promoteInsert;
            case 2:
                return promoteBanner;
            case 3:
                return promoteIcon1;
            case 4:
                return promoteExit;
            default:
                return promoteEnter;
        }
    }

    public PromoteElement getPromoteEnter() {
        return promoteEnter;
    }

    public PromoteElement getPromoteInsert() {
        return promoteInsert;
    }

    public PromoteElement getPromoteBanner() {
        return promoteBanner;
    }

    public PromoteElement getPromoteIcon1() {
        return promoteIcon1;
    }

    public PromoteElement getPromoteExit() {
        return promoteExit;
    }

    /**
     * Settings for one placement; each field missing from the JSON stays null or false.
     */
    public static class PromoteElement {
        /**
         * Kept as raw text; splitting it and checking each index against promoteList is left to
         * callers.
         */
        private String promoteInd;
        private boolean open;
        private boolean enableAd;
        private boolean needLoop;

        public String getPromoteInd() {
            return promoteInd;
        }

        public boolean isOpen() {
            return open;
        }

        public boolean isEnableAd() {
            return enableAd;
        }

        public boolean isNeedLoop() {
            return needLoop;
        }
    }

    /**
     * One app entry as it appears in promoteList.
     */
    public static class PromoteItem {
        private int index;
        private String pkg;
        private String fileName;
        private String title;
        private String des;
        private String image;

        public int getIndex() {
            return index;
        }

        public String getPkg() {
            return pkg;
        }

        public String getFileName() {
            return fileName;
        }

        public String getTitle() {
            return title;
        }

        public String getDes() {
            return des;
        }

        public String getImage() {
            return image;
        }
    }
}
