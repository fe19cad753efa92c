/*
 * Value for one promoted app, with its icon bitmap, title, description and package name set only
 * in the constructor and exposed through getters.
 */
package com;

import android.graphics.Bitmap;

/**
 * One app chosen for promotion: its icon, title, description and package name.
 */
public class PromoteInfo {
    private Bitmap icon;
    private String title;
    private String desc;
    private String pkg;

    public PromoteInfo(Bitmap icon, String title, String desc, String pkg) {
        this.icon = icon;
        this.title = title;
        this.desc = desc;
        this.pkg = pkg;
    }

    public Bitmap getIcon() {
        return icon;
    }

    public String getTitle() {
        return title;
    }

    public String getDesc() {
        return desc;
    }

    /**
     * Returns the field pkg.
     */
    public String getPackage() {
        return pkg;
    }
}
