/*
 * Builds analytics event labels and passes them to AnalyticsHelper.logEvent. One form suffixes the
 * action with the app's version name; the other suffixes it with a target package and the config
 * data version.
 */
package com;

import android.content.Context;
import android.content.pm.PackageManager;

public class AnalyticsUtil {

    public static String getVersionName(Context context) {
        // Stays empty if the package lookup fails, so the label then ends with a bare underscore.
        String versionName = "";
        try {
            versionName = context.getPackageManager().getPackageInfo(
                    context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionName;
    }

    public static void recordEvent(Context context, String event, String action) {
        AnalyticsHelper.logEvent(context, event, action + "_" + getVersionName(context));
    }

    public static void recordEvent(Context context, String event, String action, String toPkg) {
        AnalyticsHelper.logEvent(context, event,
                action + "_" + toPkg + "_" + PromoteCoreUtil.getDataVersion(context));
    }

}
