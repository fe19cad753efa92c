/*
 * Static helpers for the rating flow, tracked by one boolean preference, "rated". showRateDialog
 * marks the app rated before showing the first dialog, so the dialog appears at most once while
 * that preference is kept. showStarDialog continues the flow, and goToStore marks the app rated
 * and opens its own store page.
 */
package com.lanmetor;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;

import com.NetworkUtil;
import com.PrefsUtils;
import com.PromoteCoreUtil;

public class RateManager {

    static void showStarDialog(Activity activity, RateListener listener) {
        Dialog dialog = new StarRatingDialog(activity, listener);
        try {
            // Exceptions from show(), such as a window token that is no longer valid, are
            // swallowed so a late call does not crash.
            if (!activity.isFinishing()) {
                dialog.show();
            }
        } catch (Exception ignored) {
        }
    }

    public static boolean showRateDialog(final Activity activity, int imageRes, String color, final RateListener listener) {
        boolean show = false;
        // The dialog is shown only when the activity is alive, the app is not yet marked rated and
        // a network is available.
        if (!activity.isFinishing() && !isRated(activity)
                && NetworkUtil.isNetworkAvailable(activity)) {
            // The flag is set before the try, so true is returned even if the activity starts
            // finishing or show() throws.
            show = true;
            Dialog dialog = new RateDialog(activity, imageRes, color, listener);
            try {
                if (!activity.isFinishing()) {
                    // The flag is saved before show(), so the prompt counts as used even if the
                    // user cancels or show() fails.
                    PrefsUtils.putBoolean(activity, "rated", true);
                    dialog.show();
                }
            } catch (Exception ignored) {
            }
        }

        return show;
    }

    public static boolean isRated(Context context) {
        return PrefsUtils.getBoolean(context, "rated", false);
    }

    public static void goToStore(Context context) {
        // Marks the app rated before leaving, so the rate prompt does not return after a visit to
        // the store.
        PrefsUtils.putBoolean(context, "rated", true);
        PromoteCoreUtil.openMarketPage(context, context.getPackageName());
    }

    public interface RateListener {
        void onRated();

        void onCancelled();
    }
}
