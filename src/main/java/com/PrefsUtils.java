/*
 * Reads and writes boolean flags in the default shared preferences of the given context.
 */
package com;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * Boolean flags kept in the app's default shared preferences.
 */
public class PrefsUtils {

    private static SharedPreferences getPrefs(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    public static boolean getBoolean(Context context, String key, boolean def) {
        return getPrefs(context).getBoolean(key, def);
    }

    public static void putBoolean(Context context, String key, boolean value) {
        // apply saves in the background, but a getBoolean right after already sees the new value.
        getPrefs(context).edit().putBoolean(key, value).apply();
    }
}
