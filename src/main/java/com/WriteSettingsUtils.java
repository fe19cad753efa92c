/*
 * Checks whether the app may write system settings, and opens the system screen where the user can
 * grant that.
 */
package com;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

/**
 * The system write-settings grant, needed to change the default ringtones.
 */
public class WriteSettingsUtils {

    /**
     * Before Android 6.0 the manifest permission alone grants it.
     */
    public static boolean canWrite(Context context) {
        // Settings.System.canWrite exists only from API 23 on, so the version test must run first
        // and short-circuit.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.System.canWrite(context);
    }

    /**
     * Opens the system screen that grants write settings to this package.
     */
    public static void openSettings(Context context) {
        Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS,
                Uri.parse("package:" + context.getPackageName()));
        // NEW_TASK lets this start the screen from a context that is not an activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
