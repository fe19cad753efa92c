/*
 * Drives CutterActivity on a generated 5 s MP3 through Robolectric's ShadowMediaPlayer: it nudges
 * the selection bounds, plays, seeks by tapping the waveform, and saves under the suggested name,
 * then measures the saved file with an external ffprobe process. openOnTone must run first; it
 * registers media info and a create listener that stores the newest player in player. Further
 * tests cover saving with no network and a player error on a file that can no longer be read.
 * waitFor pumps the main looper for work that finishes off the test thread.
 */
package com.free.ringtone.maker.mp3.cutter.record;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.PrefsUtils;
import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.free.ringtone.maker.mp3.cutter.record.global.StoragePaths;
import com.free.ringtone.maker.mp3.cutter.record.ui.activity.CompleteCutterActivity;
import com.free.ringtone.maker.mp3.cutter.record.ui.activity.CutterActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.IOException;
import java.time.Duration;

/** Decode, play, tap-to-seek, -1 s/+1 s bounds, save under the suggested name, result screen. */
@RunWith(RobolectricTestRunner.class)
public class CutterTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * A one-element array so the create listener lambda can store the latest MediaPlayer; each new
     * player replaces the one before.
     */
    private final MediaPlayer[] player = new MediaPlayer[1];

    /** Opens the cutter on a 5 s MP3 tone as the local music list does, and waits for the decode. */
    private CutterActivity openOnTone() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        File tone = TestMedia.tone(new File(app.getExternalFilesDir(null), "tone.mp3"), 5, 128);
        // ShadowMediaPlayer only prepares data sources it has media info for, so the key must
        // match the data source the screen sets, here Uri.parse of the file path, and reports a
        // 5000 ms duration.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, Uri.parse(tone.getPath())),
                new ShadowMediaPlayer.MediaInfo(5000, 0));
        ShadowMediaPlayer.setCreateListener((created, shadow) -> player[0] = created);
        Intent intent = new Intent(app, CutterActivity.class)
                .putExtra("MUSIC_NAME", "tone.mp3").putExtra("MUSIC_PATH", tone.getPath());
        CutterActivity activity = Robolectric.buildActivity(CutterActivity.class, intent).setup().get();
        TextView duration = activity.findViewById(R.id.tv_duration);
        // The duration label only reads 5.0 s once decoding has finished, so it serves as the
        // ready signal.
        waitFor(() -> duration.getText().toString().equals("Duration: 5.0 s"));
        return activity;
    }

    /** Taps save, accepts the suggested name and waits for the next screen. */
    private void saveUnderSuggestedName(CutterActivity activity) throws Exception {
        activity.findViewById(R.id.btn_trim).performClick();
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        EditText name = dialog.getCustomView().findViewById(R.id.et_playlist_name);
        // The suggestion is the base name of tone.mp3 plus _cut.
        assertEquals("tone_cut", name.getText().toString());
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        // peek leaves the intent queued, so the get below still returns it.
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(CompleteCutterActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("tone_cut.mp3", next.getStringExtra("FILE_NAME"));
    }

    @Test
    public void savesChosenSpanAndOpensCompleteScreen() throws Exception {
        // Sets the rated preference before opening, so this save runs with that flag already true.
        PrefsUtils.putBoolean(app, "rated", true);
        CutterActivity activity = openOnTone();
        TextView duration = activity.findViewById(R.id.tv_duration);

        activity.findViewById(R.id.btn_plus_start).performClick();
        activity.findViewById(R.id.btn_sub_end).performClick();
        activity.findViewById(R.id.btn_sub_end).performClick();
        // One +1 s on the start moves 0 to 1.0 and two -1 s on the end move 5 to 3.0, giving a 2.0
        // s span.
        assertEquals("00:01.0", ((TextView) activity.findViewById(R.id.tv_start)).getText().toString());
        assertEquals("00:03.0", ((TextView) activity.findViewById(R.id.tv_end)).getText().toString());
        assertEquals("Duration: 2.0 s", duration.getText().toString());

        View play = activity.findViewById(R.id.btn_play);
        play.performClick();
        assertTrue(player[0].isPlaying());
        play.performClick();
        assertFalse(player[0].isPlaying());
        // a tap just before the middle seeks to about 2480 ms, between two 100 ms polls of 3000
        View wave = activity.findViewById(R.id.wave_view_fg);
        // 0.497 of the width over 5000 ms is about 2485 ms, inside the 2500 plus or minus 100
        // checked below.
        float x = wave.getWidth() * 0.497f;
        long now = SystemClock.uptimeMillis();
        wave.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, 10, 0));
        wave.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, 10, 0));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2500, player[0].getCurrentPosition(), 100);
        // polled every 100 ms from the tapped position, playback stops at the selection end
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(700));
        assertFalse(player[0].isPlaying());
        // The position must be exactly 3000, the selection end, not wherever the last poll landed.
        assertEquals(3000, player[0].getCurrentPosition());

        saveUnderSuggestedName(activity);
        File saved = new File(StoragePaths.rootDir, "tone_cut.mp3");
        // ffprobe must be on the PATH; with these options it prints only the container duration in
        // seconds, checked against 2.0 within 0.1.
        Process probe = new ProcessBuilder("ffprobe", "-v", "error", "-show_entries", "format=duration",
                "-of", "csv=p=0", saved.getPath()).start();
        String seconds = new String(probe.getInputStream().readAllBytes()).trim();
        assertEquals(0, probe.waitFor());
        assertEquals(2.0, Double.parseDouble(seconds), 0.1);
    }

    @Test
    public void offlineFirstSaveSkipsRatePromptAndStillCompletes() throws Exception {
        // A null active network means no connection; the save must still reach the complete
        // screen.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        saveUnderSuggestedName(openOnTone());
    }

    @Test
    public void playerErrorOnAFileThatCanNoLongerBeReadShowsTheLoadError() throws Exception {
        CutterActivity activity = openOnTone();
        int[] created = {0};
        // Counts players made from here on; a third creation fails the test, catching a loop that
        // recreates the player on every error.
        ShadowMediaPlayer.setCreateListener((mediaPlayer, shadow) -> assertTrue("player created again and again", ++created[0] < 3));
        // Setting this data source now throws an IOException, so any retry fails the same way a
        // removed file would.
        ShadowMediaPlayer.addException(DataSource.toDataSource(app, Uri.parse(activity.getIntent().getStringExtra("MUSIC_PATH"))),
                new IOException("removed"));
        // The error is raised by hand on the current player with MEDIA_ERROR_IO.
        shadowOf(player[0]).invokeErrorListener(MediaPlayer.MEDIA_ERROR_IO, 0);
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        // Confirming the load error dialog must finish the screen.
        assertTrue(activity.isFinishing());
    }

    static void waitFor(java.util.function.BooleanSupplier done) throws InterruptedException {
        // A 20 s deadline; each round idles the main looper so work posted back from background
        // threads runs, then sleeps 50 ms.
        long end = System.currentTimeMillis() + 20000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        // Checked once more after the loop so a timeout fails with an assertion instead of
        // returning quietly.
        assertTrue(done.getAsBoolean());
    }
}
