/*
 * Loads a font from assets and writes it into the named static Typeface field through reflection,
 * so later reads of that default return the new font.
 */
package com;

import android.content.Context;
import android.graphics.Typeface;
import android.util.Log;

import java.lang.reflect.Field;

/**
 * Replaces one of Typeface's static defaults with a font from assets, so views that use that
 * default draw with it.
 */
public class FontHelper {

    private static final String TAG = "FontHelper";

    /**
     * typefaceField is DEFAULT, MONOSPACE, SERIF or SANS_SERIF; assetPath is relative to assets.
     */
    public static void replaceFont(Context context, String typefaceField, String assetPath) {
        try {
            // Loading happens before the field lookup, so an unknown field name still costs one
            // asset load.
            Typeface typeface = Typeface.createFromAsset(context.getAssets(), assetPath);
            Field field = Typeface.class.getDeclaredField(typefaceField);
            field.setAccessible(true);
            field.set(null, typeface);
        } catch (Exception e) {
            Log.e(TAG, "replace font " + typefaceField + " failed", e);
        }
    }
}
