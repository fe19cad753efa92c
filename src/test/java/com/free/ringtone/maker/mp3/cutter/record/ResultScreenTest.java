/*
 * Tests CompleteMergerActivity and CompleteCutterActivity, which receive only a file name in
 * FILE_NAME and show it as a path under StoragePaths.rootDir. The merger test prepares a tone
 * file, media info for the player, a media table behind the file's MediaStore Uri and a hook
 * collecting created MediaPlayers, then walks the screen in order: waveform loading, tap to play,
 * ringtone without write-settings access, alarm with it, share and delete. allowWriteSettings is
 * also used by RingtoneUtilsTest to switch the same app op. The cutter test checks that cancelling
 * delete leaves both file and screen in place.
 */
package com.free.ringtone.maker.mp3.cutter.record;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AppOpsManager;
import android.app.Application;
import android.content.Intent;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Looper;
import android.os.Process;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.free.ringtone.maker.mp3.cutter.record.global.StoragePaths;
import com.free.ringtone.maker.mp3.cutter.record.ui.activity.CompleteCutterActivity;
import com.free.ringtone.maker.mp3.cutter.record.ui.activity.CompleteMergerActivity;
import com.free.ringtone.maker.mp3.cutter.record.view.LoadingLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** The result screens, as MergerActivity and CutterActivity open them with FILE_NAME. */
@RunWith(RobolectricTestRunner.class)
public class ResultScreenTest {

    /** Settings.System.canWrite asks the app op; Robolectric plays it through its AppOpsManager. */
    static void allowWriteSettings(boolean allowed) {
        Application app = RuntimeEnvironment.getApplication();
        // The op is set for this app's uid and package name; denial is expressed as MODE_ERRORED.
        shadowOf(app.getSystemService(AppOpsManager.class)).setMode(AppOpsManager.OPSTR_WRITE_SETTINGS,
                Process.myUid(), app.getPackageName(), allowed ? AppOpsManager.MODE_ALLOWED : AppOpsManager.MODE_ERRORED);
    }

    @Test
    public void mergedResultPlaysFromItsWaveformSetsRingtoneSharesAndDeletes() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File file = TestMedia.tone(new File(StoragePaths.rootDir, "joined.mp3"), 2, 128);
        // Registered under the file Uri form with a 2000 ms duration so the screen's player can
        // prepare it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, Uri.fromFile(file)), new ShadowMediaPlayer.MediaInfo(2000, 0));
        List<MediaPlayer> players = new ArrayList<>();
        // Every MediaPlayer created is collected, and the screen's player is taken as the last
        // one, so a player created later in the test would change which one is checked.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        TestMedia.serve("media");
        // A media table is served behind the file's MediaStore Uri with the columns listed, so
        // setting the file as ringtone or alarm has rows to work with.
        Uri media = MediaStore.Audio.Media.getContentUriForPath(file.getPath());
        TestMedia.table(media, "_data TEXT", "title TEXT", "mime_type TEXT",
                "is_ringtone TEXT", "is_notification TEXT", "is_alarm TEXT", "is_music TEXT");

        CompleteMergerActivity screen = Robolectric.buildActivity(CompleteMergerActivity.class,
                new Intent(app, CompleteMergerActivity.class).putExtra("FILE_NAME", "joined.mp3")).setup().get();
        assertTrue(((TextView) screen.findViewById(R.id.tv_path)).getText().toString().endsWith(file.getAbsolutePath()));
        LoadingLayout loading = screen.findViewById(R.id.layout_loading);
        // The waveform loads off the main thread; the loop idles the main looper every 50 ms until
        // LoadingLayout hides or 10 s pass, so the tap below lands on a loaded waveform.
        for (long start = System.currentTimeMillis(); loading.isShowing() && System.currentTimeMillis() - start < 10000; ) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        View waveform = screen.findViewById(R.id.wave_view_fg);
        long now = SystemClock.uptimeMillis();
        // A tap at half the waveform width of a 2000 ms file should seek to about 1000 ms; the 60
        // ms tolerance covers pixel-to-time rounding.
        waveform.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, waveform.getWidth() / 2f, 10, 0));
        waveform.dispatchTouchEvent(MotionEvent.obtain(now, now + 10, MotionEvent.ACTION_UP, waveform.getWidth() / 2f, 10, 0));
        shadowOf(Looper.getMainLooper()).idle();
        MediaPlayer player = players.get(players.size() - 1);
        assertTrue(player.isPlaying());
        assertEquals(1000, player.getCurrentPosition(), 60);
        assertTrue(((android.widget.ToggleButton) screen.findViewById(R.id.btn_play)).isChecked());

        // Without write-settings access, the ringtone button shows an explanation dialog, and
        // confirming it opens the system manage-write-settings screen.
        allowWriteSettings(false);
        screen.findViewById(R.id.btn_ringtone).performClick();
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        assertEquals(Settings.ACTION_MANAGE_WRITE_SETTINGS, shadowOf(app).getNextStartedActivity().getAction());
        allowWriteSettings(true);
        // With access, the alarm is set at once; the default alarm Uri only needs to start with
        // the media Uri since a row id follows it.
        screen.findViewById(R.id.btn_alarm).performClick();
        assertEquals(screen.getString(R.string.set_as_alarm_successfully), ShadowToast.getTextOfLatestToast());
        Uri alarm = RingtoneManager.getActualDefaultRingtoneUri(app, RingtoneManager.TYPE_ALARM);
        assertTrue(alarm.toString().startsWith(media.toString()));

        // Share goes through a chooser that wraps an intent whose EXTRA_STREAM is the file Uri.
        screen.findViewById(R.id.btn_share).performClick();
        Intent chooser = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals(Uri.fromFile(file), ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getParcelableExtra(Intent.EXTRA_STREAM));

        // Confirmed delete removes the file, stops playback and finishes the screen.
        screen.findViewById(R.id.btn_delete).performClick();
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        assertFalse(file.exists());
        assertFalse(player.isPlaying());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void cutterResultKeepsTheFileWhenDeleteIsCancelled() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // This screen is never played here, so no media info is registered for the file.
        File file = TestMedia.tone(new File(StoragePaths.rootDir, "cut.wav"), 1, 0);
        CompleteCutterActivity screen = Robolectric.buildActivity(CompleteCutterActivity.class,
                new Intent(app, CompleteCutterActivity.class).putExtra("FILE_NAME", "cut.wav")).setup().get();
        assertTrue(((TextView) screen.findViewById(R.id.tv_path)).getText().toString().endsWith(file.getAbsolutePath()));
        screen.findViewById(R.id.btn_delete).performClick();
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.NEGATIVE).performClick();
        assertTrue(file.exists());
        assertFalse(screen.isFinishing());
    }
}
