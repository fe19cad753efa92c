/*
 * Reads and writes strings in one private preferences file. Each put commits synchronously, so the
 * value is on disk when putString returns.
 */
package com;

import android.content.Context;
import android.content.SharedPreferences;

public class SpHelper {

    private static SharedPreferences.Editor getEditor(Context ctx) {
        return ctx.getSharedPreferences("sdk_preference_", Context.MODE_PRIVATE).edit();
    }

    public static void putString(Context ctx, String key, String value) {
        SharedPreferences.Editor editor = getEditor(ctx);
        editor.putString(key, value);
        editor.commit();
    }

    public static String getString(Context ctx, String key, String def) {
        SharedPreferences setting =
                ctx.getSharedPreferences("sdk_preference_", Context.MODE_PRIVATE);
        // Storing null through putString removes the key, so a later read returns def.
        return setting.contains(key) ? setting.getString(key, def) : def;
    }
}
