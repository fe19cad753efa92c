/*
 * Checks TimeFormatter's two formats on two durations in milliseconds, one under an hour and one
 * over.
 */
package com.free.ringtone.maker.mp3.cutter.record;

import static org.junit.Assert.assertEquals;

import com.TimeFormatter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** TimeFormatter: whole seconds and truncated tenths, hours only when there are any. */
@RunWith(RobolectricTestRunner.class)
public class TimeFormatterTest {

    @Test
    public void durationShowsHoursOnlyWhenNonZero() {
        // 65999 ms is 65.999 s, or 1 min 5 s, shown as 01:05 and not rounded up to 01:06.
        assertEquals("01:05", TimeFormatter.formatDuration(65999));
        // 3725400 ms is 1 h 2 min 5.4 s.
        assertEquals("01:02:05", TimeFormatter.formatDuration(3725400));
    }

    @Test
    public void tenthsAreTruncated() {
        // The 999 ms shows as .9, cut rather than rounded.
        assertEquals("01:05.9", TimeFormatter.formatDurationWithTenths(65999));
        assertEquals("01:02:05.4", TimeFormatter.formatDurationWithTenths(3725400));
    }
}
