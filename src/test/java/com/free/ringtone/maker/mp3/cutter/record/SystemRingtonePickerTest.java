/*
 * Tests the per-type tone picker against a fake MediaStore. mediaTables() builds the internal and
 * external audio tables in TestMedia's SQLite provider and sets the defaults, and tone() adds
 * rows. rows() runs pending work, lays the window out at 1080x1920 and collects the text views
 * whose text matches exactly. The test opens the picker from the settings screen's notification
 * row and checks which tones are listed and which one is highlighted. It then taps rows and checks
 * playback, the stored default and the release of the earlier player.
 */
package com.free.ringtone.maker.mp3.cutter.record;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.free.ringtone.maker.mp3.cutter.record.ui.activity.SettingActivity;
import com.free.ringtone.maker.mp3.cutter.record.ui.activity.SystemRingtoneActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.ArrayList;
import java.util.List;

/** The picker for one type lists custom and system tones, a tap makes it the default. */
@RunWith(RobolectricTestRunner.class)
public class SystemRingtonePickerTest {

    /**
     * Text colour the picker gives to the row of the current default; the other rows are white.
     */
    static final int HIGHLIGHT = Color.parseColor("#00F0FF");

    /**
     * MediaStore's internal and external audio tables, as RingtoneManager and the app read them,
     * with the system tone "Bells" as the three defaults; returns its uri.
     */
    static Uri mediaTables() {
        // Every data source reports a 1000 ms duration and no preparation delay, so the players
        // the picker makes can prepare and start under Robolectric.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        // One in-memory database answers both authorities; each call to serve replaces it, so
        // tables from earlier tests are gone.
        TestMedia.serve("media", "com.android.contacts");
        // Both tables get the same columns, so a query with one projection works on either.
        for (Uri uri : new Uri[]{MediaStore.Audio.Media.INTERNAL_CONTENT_URI, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI}) {
            // The flag columns default to 0, so a row made by tone() carries only the one flag it
            // sets.
            TestMedia.table(uri, "title TEXT", "title_key TEXT", "mime_type TEXT DEFAULT 'audio/mpeg'",
                    "is_ringtone INTEGER DEFAULT 0", "is_notification INTEGER DEFAULT 0", "is_alarm INTEGER DEFAULT 0",
                    "is_music INTEGER", "_data TEXT", "_display_name TEXT", "duration INTEGER", "artist TEXT", "album_id INTEGER");
        }
        Uri bells = tone(MediaStore.Audio.Media.INTERNAL_CONTENT_URI, "Bells", "is_ringtone");
        // All three types start at Bells, a ringtone, so a test can overwrite one type and leave
        // the other two as they are.
        for (int type : new int[]{RingtoneManager.TYPE_RINGTONE, RingtoneManager.TYPE_NOTIFICATION, RingtoneManager.TYPE_ALARM}) {
            RingtoneManager.setActualDefaultRingtoneUri(RuntimeEnvironment.getApplication(), type, bells);
        }
        return bells;
    }

    /** Registers a tone of one kind ("is_ringtone", ...) with its title. */
    static Uri tone(Uri table, String title, String kind) {
        // The flag is stored as the text "1"; the INTEGER column's affinity turns it into 1, so a
        // query for kind=1 matches.
        return TestMedia.row(table, "title", title, "title_key", title, kind, 1);
    }

    /** The shown rows with this text, after the pending layout has run. */
    static List<TextView> rows(Activity activity, String text) {
        // Running the main looper first lets posted work, such as loading the list, finish before
        // the views are measured.
        shadowOf(Looper.getMainLooper()).idle();
        View root = activity.getWindow().getDecorView();
        // An exact 1080x1920 measure and layout makes list views create their row views, which do
        // not exist until layout has run.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        List<TextView> found = new ArrayList<>();
        find(root, text, found);
        return found;
    }

    static void find(View view, String text, List<TextView> found) {
        // The whole text must match, so "Bell" does not find the "Bells" row; a matching TextView
        // is collected and not searched further.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            found.add((TextView) view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                find(((ViewGroup) view).getChildAt(i), text, found);
            }
        }
    }

    @Test
    public void tapPlaysToneAndMakesItTheDefaultForThePickedType() {
        Application app = RuntimeEnvironment.getApplication();
        mediaTables();
        // Bell is a notification tone and Wake an alarm in the internal table, and Mine is a
        // notification tone in the external one; Bell then replaces Bells as the notification
        // default.
        Uri bell = tone(MediaStore.Audio.Media.INTERNAL_CONTENT_URI, "Bell", "is_notification");
        tone(MediaStore.Audio.Media.INTERNAL_CONTENT_URI, "Wake", "is_alarm");
        Uri mine = tone(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, "Mine", "is_notification");
        RingtoneManager.setActualDefaultRingtoneUri(app, RingtoneManager.TYPE_NOTIFICATION, bell);

        SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
        // Clicking the settings' notification row starts the picker; its intent, taken on the next
        // line, carries the chosen type.
        setting.findViewById(R.id.layout_setting_notification).performClick();
        SystemRingtoneActivity picker = Robolectric.buildActivity(SystemRingtoneActivity.class,
                shadowOf(app).getNextStartedActivity()).setup().get();
        // The notification picker lists neither the alarm tone nor the ringtone Bells.
        assertEquals(0, rows(picker, "Wake").size() + rows(picker, "Bells").size());
        // Bell is highlighted as the current default; get(0) throws if the row is missing.
        assertEquals(HIGHLIGHT, rows(picker, "Bell").get(0).getCurrentTextColor());
        assertEquals(Color.WHITE, rows(picker, "Mine").get(0).getCurrentTextColor());

        List<MediaPlayer> players = new ArrayList<>();
        // The listener is registered before the tap, so the player the tap creates becomes
        // players.get(0).
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        rows(picker, "Mine").get(0).performClick();
        assertTrue(players.get(0).isPlaying());
        // The tap stored the external row's uri as the notification default.
        assertEquals(mine, RingtoneManager.getActualDefaultRingtoneUri(app, RingtoneManager.TYPE_NOTIFICATION));
        assertEquals(HIGHLIGHT, rows(picker, "Mine").get(0).getCurrentTextColor());
        assertEquals(Color.WHITE, rows(picker, "Bell").get(0).getCurrentTextColor());
        rows(picker, "Bell").get(0).performClick();
        // Tapping another tone released the first player, which puts it in the END state.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(players.get(0)).getState());
    }
}
