/*
 * Turns millisecond durations into clock strings and drops the hour field when it is zero.
 */
package com;

import java.util.Locale;

public class TimeFormatter {

    public static String formatDuration(long ms) {
        // Integer division truncates: 59999 ms gives 59 seconds, shown as "00:59" rather than
        // rounded up.
        long seconds = ms / 1000;
        long hour = seconds / 3600;
        long minute = seconds % 3600 / 60;
        long second = seconds % 3600 % 60;
        String result;
        if (hour == 0) {
            result = String.format(Locale.getDefault(), "%02d:%02d", minute, second);
        } else {
            // %02d sets only a minimum width, so durations of 100 hours or more print the hour
            // with three digits.
            result = String.format(Locale.getDefault(), "%02d:%02d:%02d", hour, minute, second);
        }
        return result;
    }

    public static String formatDurationWithTenths(long ms) {
        // Only the tenths digit of the leftover milliseconds is kept, truncated. Example: 3723456
        // ms gives tenths 4, seconds 3723, hour 1, minute 2 and second 3, so "01:02:03.4".
        long tenths = ms % 1000 / 100;
        long seconds = ms / 1000;
        long hour = seconds / 3600;
        long minute = seconds % 3600 / 60;
        long second = seconds % 3600 % 60;
        String result;
        if (hour == 0) {
            result = String.format(Locale.getDefault(), "%02d:%02d.%1d", minute, second, tenths);
        } else {
            result = String.format(Locale.getDefault(), "%02d:%02d:%02d.%1d", hour, minute, second, tenths);
        }
        return result;
    }
}
