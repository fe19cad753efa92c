// Stand-in for the ad SDK's Application base that MyApplication extends. It holds no cipher key.
package com;

import android.app.Application;

public class AdHost extends Application {
    private String source;

    public void setSource(String source) {
        this.source = source;
    }

    /** No key is held or made here: the key is empty. */
    public static String getCipherKey() {
        return "";
    }
}
