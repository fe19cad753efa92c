// Stand-in for the analytics SDK: every call is written to the log.
package com;

import android.content.Context;
import android.util.Log;

public final class AnalyticsHelper {
    private static final String TAG = "AnalyticsHelper";

    private AnalyticsHelper() {
    }

    public static class Config {
        final Context context;
        final String appKey;
        final String channel;

        public Config(Context context, String appKey, String channel) {
            this.context = context;
            this.appKey = appKey;
            this.channel = channel;
        }
    }

    public static void init(Config config) {
        Log.d(TAG, "init appKey=" + config.appKey + " channel=" + config.channel);
    }

    public static void pageStart(Context context) {
        Log.d(TAG, "pageStart " + context.getClass().getSimpleName());
    }

    public static void pageEnd(Context context) {
        Log.d(TAG, "pageEnd " + context.getClass().getSimpleName());
    }

    public static void onResume(Context context) {
        Log.d(TAG, "onResume " + context.getClass().getSimpleName());
    }

    public static void onPause(Context context) {
        Log.d(TAG, "onPause " + context.getClass().getSimpleName());
    }

    public static void resumeSession(Context context) {
        Log.d(TAG, "resumeSession " + context.getClass().getSimpleName());
    }

    public static void pauseSession(Context context) {
        Log.d(TAG, "pauseSession " + context.getClass().getSimpleName());
    }

    public static void logEvent(Context context, String event, String value) {
        Log.d(TAG, "logEvent " + event + " = " + value);
    }
}
