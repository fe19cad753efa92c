/*
 * Drives the app's rating prompt under Robolectric: one test runs a full cut in CutterActivity and
 * checks the rate dialog that follows the save, and the others call RateManager.showRateDialog
 * directly on a bare Activity. Each RateManager.RateListener outcome is kept in the Listener's
 * single string field, so a test asserts which callback fired last. The network test depends on
 * call order: the offer is refused with no active network, accepted once the saved NetworkInfo is
 * restored, then refused again because a dialog was already shown. Toasts and started activities
 * are read back from Robolectric's shadows after each click.
 */
package com.free.ringtone.maker.mp3.cutter.record;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.RatingBar;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.free.ringtone.maker.mp3.cutter.record.global.StoragePaths;
import com.free.ringtone.maker.mp3.cutter.record.ui.activity.CompleteCutterActivity;
import com.free.ringtone.maker.mp3.cutter.record.ui.activity.CutterActivity;
import com.lanmetor.RateManager;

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

/** The rate prompt after a cut is saved, and RateManager's once-only, network-only offer. */
@RunWith(RobolectricTestRunner.class)
public class RatePromptTest {

    /**
     * The Robolectric application; tests read its shadow for granted permissions and for the queue
     * of started activities.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void rateAfterSaveWithFiveStarsOpensStorePage() throws Exception {
        // The tone file is registered with ShadowMediaPlayer under this exact path with a 2000 ms
        // duration, so the player inside CutterActivity can prepare it and report a length.
        File tone = TestMedia.tone(new File(app.getCacheDir(), "song.mp3"), 2, 64);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(tone.getPath()), new ShadowMediaPlayer.MediaInfo(2000, 0));
        // Storage permissions are granted before the activity is built so loading and saving run
        // without a permission dialog in the way.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Intent open = new Intent(app, CutterActivity.class).putExtra("MUSIC_NAME", "song").putExtra("MUSIC_PATH", tone.getPath());
        CutterActivity cutter = Robolectric.buildActivity(CutterActivity.class, open).setup().get();
        TextView duration = cutter.findViewById(R.id.tv_duration);
        // The duration text is filled only after the file has been loaded off the main thread, so
        // pressing trim before this would act on an unloaded file.
        CutterTest.waitFor(() -> duration.getText().length() > 0);

        // Trim opens a MaterialDialog, and confirming it starts the save; by the time the next
        // check runs, RateManager already reports rated even though no star has been chosen.
        cutter.findViewById(R.id.btn_trim).performClick();
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        assertTrue(RateManager.isRated(app));
        // rate_yes_tv swaps in a second dialog with a star bar; setting five stars alone, with no
        // further click, shows the rate_on_play toast and starts a view intent for this package's
        // store details page.
        ShadowDialog.getLatestDialog().findViewById(R.id.rate_yes_tv).performClick();
        ((RatingBar) ShadowDialog.getLatestDialog().findViewById(R.id.rate_starbar)).setRating(5);
        assertEquals(app.getString(R.string.rate_on_play), ShadowToast.getTextOfLatestToast());
        assertEquals("market://details?id=" + app.getPackageName(), shadowOf(app).getNextStartedActivity().getDataString());

        // The save finishes asynchronously; only after the cutter is finishing is
        // CompleteCutterActivity started, carrying the saved file's name relative to
        // StoragePaths.rootDir.
        CutterTest.waitFor(cutter::isFinishing);
        Intent done = shadowOf(app).getNextStartedActivity();
        assertEquals(CompleteCutterActivity.class.getName(), done.getComponent().getClassName());
        assertTrue(new File(StoragePaths.rootDir, done.getStringExtra("FILE_NAME")).length() > 0);
    }

    @Test
    public void offeredOnlyOnceAndOnlyWithNetwork() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Listener listener = new Listener();
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The original NetworkInfo is kept so it can be restored after simulating no connection.
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        // With no active network the call returns false and no dialog is created at all, which the
        // null latest dialog proves.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        assertFalse(RateManager.showRateDialog(activity, R.drawable.rate_bg, "#12E3E1", listener));
        assertNull(ShadowDialog.getLatestDialog());

        shadowOf(connectivity).setActiveNetworkInfo(network);
        assertTrue(RateManager.showRateDialog(activity, R.drawable.rate_bg, "#12E3E1", listener));
        Dialog rate = ShadowDialog.getLatestDialog();
        // Cancel both dismisses the dialog and calls onCancelled.
        rate.findViewById(R.id.rate_cancel_tv).performClick();
        assertFalse(rate.isShowing());
        assertEquals("cancelled", listener.result);

        // Even with the network back, a second offer is refused; the latest dialog is still the
        // cancelled one, so no new dialog was even built.
        assertFalse(RateManager.showRateDialog(activity, R.drawable.rate_bg, "#12E3E1", listener));
        assertEquals(rate, ShadowDialog.getLatestDialog());
    }

    @Test
    public void fourStarsThankWithoutStorePage() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Listener listener = new Listener();
        // No network setup is needed here; the shadow's default active network lets the dialog
        // show.
        RateManager.showRateDialog(activity, R.drawable.rate_bg, "#12E3E1", listener);
        ShadowDialog.getLatestDialog().findViewById(R.id.rate_yes_tv).performClick();
        Dialog stars = ShadowDialog.getLatestDialog();
        ((RatingBar) stars.findViewById(R.id.rate_starbar)).setRating(4);
        assertFalse(stars.isShowing());
        assertEquals("rated", listener.result);
        assertEquals(app.getString(R.string.rate_tanks_rate), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    /**
     * Records only the most recent callback; a later callback overwrites an earlier one, and null
     * means none fired.
     */
    private static class Listener implements RateManager.RateListener {
        String result;

        @Override
        public void onRated() {
            result = "rated";
        }

        @Override
        public void onCancelled() {
            result = "cancelled";
        }
    }
}
