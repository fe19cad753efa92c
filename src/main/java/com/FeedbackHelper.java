/*
 * Starts outside activities: a mail composer for feedback, or a browser for the terms and privacy
 * pages. When no app can handle the intent, the ActivityNotFoundException is caught and dropped,
 * so the caller never learns that nothing opened.
 */
package com;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.free.ringtone.maker.mp3.cutter.record.R;

/**
 * Feedback mail and the terms and privacy pages. The address and page urls are string resources.
 */
public class FeedbackHelper {

    /**
     * Opens a mail to the feedback address with text as its body.
     */
    public static void sendFeedback(Activity activity, String text) {
        String address = activity.getString(R.string.feedback_email);
        // A mailto uri with ACTION_SENDTO offers only mail apps; the address is also put in
        // EXTRA_EMAIL.
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + address));
        intent.putExtra(Intent.EXTRA_EMAIL, new String[]{address});
        intent.putExtra(Intent.EXTRA_TEXT, text);
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
        }
    }

    public static void openTerms(Context context) {
        openUrl(context, context.getString(R.string.terms_url));
    }

    public static void openPolicy(Context context) {
        openUrl(context, context.getString(R.string.policy_url));
    }

    /**
     * Shared by openTerms and openPolicy.
     */
    private static void openUrl(Context context, String url) {
        try {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } catch (ActivityNotFoundException e) {
        }
    }
}
