/*
 * Prefetches promotion images named in the config so PromoteCoreUtil can later find them as saved
 * files. handleQuickPics checks each quick placement type and downloads only the first listed item
 * whose package is not installed. handleAllPics gathers the distinct indices of all five
 * placements and handles every item that is not installed. In both, a download happens only if
 * neither a drawable nor a saved file exists. Downloads run on the calling thread through PicUtil,
 * so these methods block until each request finishes.
 */
package com;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class PromoteHandler {

    private static final String TAG = "#sdk-UtilOnlineHandle#";

    static void handleQuickPics(Context context, PromoteConfig config) {
        Log.d(TAG, "handle quick..");
        List<PromoteConfig.PromoteItem> promoteList = config.getPromoteList();
        if (promoteList != null) {
            for (int i = 0; i < PromoteStore.quickTypes.length; i++) {
                String promoteIndStr;
                // Type codes follow PromoteStore's keys: 0 enter, 1 insert, 2 banner, 3 icon1, 4
                // exit, and any other code falls back to enter. quickTypes holds only 0 to 2.
                switch (PromoteStore.quickTypes[i]) {
                    case 0:
                        // A missing placement gives null, which is skipped below.
                        promoteIndStr = config.getPromoteEnter() != null ? config.getPromoteEnter().getPromoteInd() : null;
                        break;
                    case 1:
                        promoteIndStr = config.getPromoteInsert() != null ? config.getPromoteInsert().getPromoteInd() : null;
                        break;
                    case 2:
                        promoteIndStr = config.getPromoteBanner() != null ? config.getPromoteBanner().getPromoteInd() : null;
                        break;
                    case 3:
                        promoteIndStr = config.getPromoteIcon1().getPromoteInd();
                        break;
                    case 4:
                        promoteIndStr = config.getPromoteExit().getPromoteInd();
                        break;
                    default:
                        promoteIndStr = config.getPromoteEnter().getPromoteInd();
                        break;
                }

                if (promoteIndStr == null) {
                    Log.e(TAG, "Urgent!! handleQuickPromotePics promoteIndStr = null");
                    continue;
                }

                String[] promoteInds = promoteIndStr.split(",");

                // Stops at the first empty or unparsable entry rather than skipping it, so later
                // entries for this type are never looked at.
                for (int j = 0; j < promoteInds.length; j++) {
                    if (promoteInds[j] == null || "".equals(promoteInds[j])) {
                        break;
                    }

                    int ind;
                    try {
                        ind = Integer.parseInt(promoteInds[j]);
                    } catch (Exception e) {
                        Log.e(TAG, "Urgent!! handleQuickPromotePics promoteInd incorrect!!");
                        break;
                    }

                    // Takes the item at list position ind.
                    PromoteConfig.PromoteItem item = promoteList.get(ind);
                    if (ConfigLoader.isPackageInstalled(context, item.getPkg())) {
                        continue;
                    } else {
                        downloadIfMissing(context, item.getImage(), item.getFileName());
                        break;
                    }
                }
            }
        } else {
            Log.e(TAG, "Urgent!! handleQuickPromotePics promoteList = null!!");
        }
    }

    /**
     * Skips the download when the image is bundled as a drawable or already saved. This is the
     * same priority PromoteCoreUtil uses when loading it.
     */
    private static void downloadIfMissing(Context context, String url, String fileName) {
        String promoteDir = PicUtil.getPromoteDir(context);
        if (PicUtil.hasDrawable(context, fileName)) {
            Log.d(TAG, "file is exist res: " + fileName);
        } else if (!PicUtil.fileExists(promoteDir, fileName)) {
            Log.d(TAG, "download file: " + url + ", " + promoteDir + fileName);
            PicUtil.downloadAndSave(context, url, promoteDir, fileName);
        } else {
            Log.d(TAG, "file is exist loc: " + url + ", " + promoteDir + fileName);
        }
    }

    static void handleAllPics(Context context, PromoteConfig config) {
        Log.d(TAG, "handle all..");
        List<PromoteConfig.PromoteItem> promoteList = config.getPromoteList();
        if (promoteList != null) {
            String promoteIndStr;
            ArrayList<String> promoteIndList = new ArrayList<String>();
            // Holds one index string per type, or an empty string for a missing placement.
            String promoteIndStrArr[] = new String[PromoteStore.allTypes.length];
            for (int i = 0; i < PromoteStore.allTypes.length; i++) {
                switch (PromoteStore.allTypes[i]) {
                    case 0:
                        if (config.getPromoteEnter() != null) {
                            promoteIndStr = config.getPromoteEnter().getPromoteInd();
                        } else {
                            promoteIndStr = "";
                        }
                        break;
                    case 1:
                        if (config.getPromoteInsert() != null) {
                            promoteIndStr = config.getPromoteInsert().getPromoteInd();
                        } else {
                            promoteIndStr = "";
                        }
                        break;
                    case 2:
                        if (config.getPromoteBanner() != null) {
                            promoteIndStr = config.getPromoteBanner().getPromoteInd();
                        } else {
                            promoteIndStr = "";
                        }
                        break;
                    case 3:
                        if (config.getPromoteIcon1() != null) {
                            promoteIndStr = config.getPromoteIcon1().getPromoteInd();
                        } else {
                            promoteIndStr = "";
                        }
                        break;
                    case 4:
                        if (config.getPromoteExit() != null) {
                            promoteIndStr = config.getPromoteExit().getPromoteInd();
                        } else {
                            promoteIndStr = "";
                        }
                        break;
                    default:
                        if (config.getPromoteEnter() != null) {
                            promoteIndStr = config.getPromoteEnter().getPromoteInd();
                        } else {
                            promoteIndStr = "";
                        }
                        break;
                }

                promoteIndStrArr[i] = promoteIndStr;
            }
            for (int i = 0; i < promoteIndStrArr.length; i++) {

                if (promoteIndStrArr[i] == null || "".equals(promoteIndStrArr[i])) {
                    continue;
                }

                // Merges the indices into an ordered list of distinct strings, e.g. "1,2" and
                // "2,3" give [1,2,3]. Comparison is by string, so "2" and "02" count as different.
                String[] promoteInds = promoteIndStrArr[i].split(",");
                for (String s : promoteInds) {
                    if (!promoteIndList.contains(s)) {
                        promoteIndList.add(s);
                    }
                }
            }

            for (String s : promoteIndList) {
                // An empty entry, as from "1,,2", is added once to the list and ends processing
                // when reached. A non-numeric entry returns from the method.
                if (s == null || "".equals(s)) {
                    break;
                }

                int ind;
                try {
                    ind = Integer.parseInt(s);
                } catch (Exception e) {
                    Log.e(TAG, "Urgent!! handleAllPromotePics promoteInd incorrect!!");
                    return;
                }

                PromoteConfig.PromoteItem item = promoteList.get(ind);
                if (ConfigLoader.isPackageInstalled(context, item.getPkg())) {
                    continue;
                } else {
                    downloadIfMissing(context, item.getImage(), item.getFileName());
                }
            }
        } else {
            Log.e(TAG, "Urgent!! handleAllPromotePics promoteLis = null!!");
        }
    }
}
