/*
 * Tests how MergerActivity holds back its result screen until both the merge has finished and the
 * rate dialog, if shown, has closed. A media table is created before each test. mergeMissingFiles
 * lists two songs whose paths do not exist, picks both and confirms the name dialog, so the merge
 * fails. The tests check three cases. FailedActivity starts only after the rate dialog's cancel,
 * or at once when there is no network and so no rate dialog. Declining the mixed-bitrate dialog
 * stops the merge and keeps the selection.
 */
package com.free.ringtone.maker.mp3.cutter.record;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.free.ringtone.maker.mp3.cutter.record.global.StoragePaths;
import com.free.ringtone.maker.mp3.cutter.record.ui.activity.FailedActivity;
import com.free.ringtone.maker.mp3.cutter.record.ui.activity.MergerActivity;
import com.free.ringtone.maker.mp3.cutter.record.view.LoadingLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

/** MergerActivity's merge gate: the result screen waits for both the merge and the rate dialog or ad. */
@RunWith(RobolectricTestRunner.class)
public class MergeGateTest {

    @Before
    public void mediaStore() {
        TestMedia.serve("media");
        TestMedia.table(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, "_display_name TEXT", "duration INTEGER",
                "artist TEXT", "_data TEXT", "album_id INTEGER");
    }

    /** Two rows whose files are gone, so ffmpeg fails; picks both and confirms the name. */
    private static MergerActivity mergeMissingFiles() {
        for (String name : new String[]{"gone1.mp3", "gone2.mp3"}) {
            TestMedia.row(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, "_display_name", name, "duration", 5000,
                    "_data", "/sdcard/missing/" + name, "album_id", 1);
        }
        MergerActivity merger = MergeTest.openMerger();
        MergeTest.tapRow(merger, R.id.rv_music, 0);
        MergeTest.tapRow(merger, R.id.rv_music, 1);
        merger.findViewById(R.id.btn_merger).performClick();
        MergeTest.press((MaterialDialog) ShadowDialog.getLatestDialog(), DialogAction.POSITIVE);
        return merger;
    }

    private static void assertFailedScreen(Intent failed) {
        // The failed screen is built from the recorded intent, and its title must read the
        // complete_merger string.
        assertEquals(FailedActivity.class.getName(), failed.getComponent().getClassName());
        FailedActivity screen = Robolectric.buildActivity(FailedActivity.class, failed).setup().get();
        assertEquals(screen.getString(R.string.complete_merger), ((TextView) screen.findViewById(R.id.tv_title)).getText().toString());
    }

    @Test
    public void ffmpegFailureOpensTheFailedScreenOnlyAfterTheRateDialogCloses() throws Exception {
        mergeMissingFiles();
        long start = System.currentTimeMillis();
        // The merge is taken as finished once audios.txt has left txtDir, or after 10 seconds of
        // wall time; idling the main looper every 50 ms lets callbacks posted from the work run
        // meanwhile.
        while (new File(StoragePaths.txtDir, "audios.txt").exists() && System.currentTimeMillis() - start < 10000) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // The merge is done, yet nothing has started: the open rate dialog is holding the result
        // back.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        ShadowDialog.getLatestDialog().findViewById(R.id.rate_cancel_tv).performClick();
        assertFailedScreen(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void withoutNetworkNoRateDialogHoldsTheFailedScreenBack() throws Exception {
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, the test expects no rate dialog, so only the merge gates the
        // result.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        mergeMissingFiles();
        // awaitNextActivity polls for up to 20 seconds, because the merge still runs off the main
        // thread.
        assertFailedScreen(MergeTest.awaitNextActivity());
    }

    @Test
    public void decliningMixedFormatsKeepsTheSelectionAndMergesNothing() throws Exception {
        // Rows at 128 and 64 kbps make the selection mixed, so after the name dialog a second,
        // bitrate dialog appears.
        MergeTest.song("loud.mp3", 1, 128);
        MergeTest.song("quiet.mp3", 1, 64);
        MergerActivity merger = MergeTest.openMerger();
        MergeTest.tapRow(merger, R.id.rv_music, 0);
        MergeTest.tapRow(merger, R.id.rv_music, 1);
        merger.findViewById(R.id.btn_merger).performClick();
        MergeTest.press((MaterialDialog) ShadowDialog.getLatestDialog(), DialogAction.POSITIVE);
        MaterialDialog bitrate = (MaterialDialog) ShadowDialog.getLatestDialog();
        MergeTest.press(bitrate, DialogAction.NEGATIVE);
        // The latest dialog is still the bitrate one, so declining opened neither a rate dialog
        // nor anything else.
        assertSame(bitrate, ShadowDialog.getLatestDialog());
        assertFalse(((LoadingLayout) merger.findViewById(R.id.layout_loading)).isShowing());
        // The default output name is the first file's name without its extension plus "_merge" (as
        // MergeTest shows with first_merge), so loud_merge.mp3 would be the file written had the
        // merge run.
        assertFalse(new File(StoragePaths.rootDir, "loud_merge.mp3").exists());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        // The two picks stay selected after declining.
        assertTrue(((TextView) merger.findViewById(R.id.tv_select_count)).getText().toString().endsWith("( 2/3 )"));
    }
}
