/*
 * Static helpers that turn dp and sp into whole pixels using the display metrics of the given
 * context, and that show or hide the soft keyboard for a view.
 */
package com;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * Unit conversion to pixels and soft keyboard control.
 */
public class DensityUtil {

    /**
     * Rounds to the nearest pixel, e.g. 134 dp at density 3 gives 402.
     */
    public static int dpToPx(Context context, float dp) {
        float density = context.getResources().getDisplayMetrics().density;
        return (int) (dp * density + 0.5f);
    }

    public static int spToPx(Context context, float sp) {
        // scaledDensity includes the user's font scale, so sp sizes grow with the system text
        // size; it rounds the same way as dpToPx.
        float scaledDensity = context.getResources().getDisplayMetrics().scaledDensity;
        return (int) (sp * scaledDensity + 0.5f);
    }

    public static void showKeyboard(Context context, View view) {
        // Focus comes first so the keyboard has a view to send input to.
        view.requestFocus();
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Without the service, nothing happens.
        if (imm != null) {
            imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    public static void hideKeyboard(Context context, View view) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            // Uses the view's window token, so the view must be attached to take effect.
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }
}
