/*
 * Runs a whole merge end to end and holds the static helpers that MergeGateTest and
 * MergeAdapterTest reuse. song writes a real MP3 with TestMedia.tone and lists it in the media
 * table. openMerger reaches MergerActivity through the home screen's merge button. tapRow, press
 * and awaitNextActivity drive lists, dialogs and background completion on the paused main looper.
 * The single test walks the selection limits, removal, the name, bitrate and rate dialogs, then
 * checks the output's frame count against its inputs.
 */
package com.free.ringtone.maker.mp3.cutter.record;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.SoundFile;
import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.free.ringtone.maker.mp3.cutter.record.global.StoragePaths;
import com.free.ringtone.maker.mp3.cutter.record.ui.activity.CompleteMergerActivity;
import com.free.ringtone.maker.mp3.cutter.record.ui.activity.MainActivity;
import com.free.ringtone.maker.mp3.cutter.record.ui.activity.MergerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/** Pick MP3s from MediaStore on the merge screen and join them with ffmpeg. */
@RunWith(RobolectricTestRunner.class)
public class MergeTest {

    /**
     * The file goes under Music/ on external storage, and its row's duration is the length in
     * milliseconds (1.5 s gives 1500); the caller must have created the media table first.
     */
    static File song(String name, double seconds, int kbps) throws Exception {
        File file = TestMedia.tone(new File(Environment.getExternalStorageDirectory(), "Music/" + name), seconds, kbps);
        TestMedia.row(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, "_display_name", name, "duration",
                (long) (seconds * 1000), "artist", "artist", "_data", file.getPath(), "album_id", 1);
        return file;
    }

    /** Opens the merge screen from the home screen's merge button, with storage granted. */
    static MergerActivity openMerger() {
        Application app = RuntimeEnvironment.getApplication();
        // Storage is granted before the home screen is built; the assertion below then fails at
        // once if the button started anything other than MergerActivity.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.btn_merger).performClick();
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(MergerActivity.class.getName(), next.getComponent().getClassName());
        // Robolectric only records startActivity calls, so the merge screen is built here from the
        // recorded intent.
        return Robolectric.buildActivity(MergerActivity.class, next).setup().get();
    }

    static void tapRow(MergerActivity merger, int list, int position) {
        // Idling first lets pending list updates lay out so the holder at that position exists;
        // idling after lets the tap's posted work finish before the caller checks anything.
        shadowOf(Looper.getMainLooper()).idle();
        ((RecyclerView) merger.findViewById(list)).findViewHolderForAdapterPosition(position).itemView.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static Intent awaitNextActivity() throws InterruptedException {
        Application app = RuntimeEnvironment.getApplication();
        long start = System.currentTimeMillis();
        Intent next = null;
        // The merge runs on real time while the main looper is paused, so the loop idles it every
        // 50 ms for up to 20 seconds; on timeout it returns null, and callers that read its
        // component will then throw.
        while (next == null && System.currentTimeMillis() - start < 20000) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
            next = shadowOf(app).getNextStartedActivity();
        }
        return next;
    }

    static void press(MaterialDialog dialog, DialogAction button) {
        dialog.getActionButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void twoMp3sOfMixedBitratesMergeIntoOneAsLongAsBoth() throws Exception {
        TestMedia.serve("media");
        TestMedia.table(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, "_display_name TEXT", "duration INTEGER",
                "artist TEXT", "_data TEXT", "album_id INTEGER");
        File first = song("first.mp3", 1.5, 128);
        File second = song("second.mp3", 2, 64);
        MergerActivity merger = openMerger();
        TextView counter = merger.findViewById(R.id.tv_select_count);

        // With a single pick the merge button only shows the choose_file_to_merge toast, so at
        // least two files are needed.
        tapRow(merger, R.id.rv_music, 0);
        merger.findViewById(R.id.btn_merger).performClick();
        assertEquals(merger.getString(R.string.choose_file_to_merge), ShadowToast.getTextOfLatestToast());
        // The same song can be picked repeatedly: these taps take the count from 1 to 2 and then
        // 3, and the third is refused with merge_three_at_most, leaving 3/3.
        tapRow(merger, R.id.rv_music, 1);
        tapRow(merger, R.id.rv_music, 1);
        tapRow(merger, R.id.rv_music, 1);
        assertEquals(merger.getString(R.string.merge_three_at_most), ShadowToast.getTextOfLatestToast());
        assertTrue(counter.getText().toString().endsWith("( 3/3 )"));
        ((RecyclerView) merger.findViewById(R.id.rv_merge)).findViewHolderForAdapterPosition(1)
                .itemView.findViewById(R.id.btn_remove).performClick();
        // Removing the row at position 1, one copy of second.mp3, leaves first and second, so the
        // count drops to 2/3.
        assertTrue(counter.getText().toString().endsWith("( 2/3 )"));

        merger.findViewById(R.id.btn_merger).performClick();
        MaterialDialog nameDialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        // The name field defaults to the first pick's name without its extension plus "_merge".
        assertEquals("first_merge", ((TextView) nameDialog.getCustomView().findViewById(R.id.et_playlist_name)).getText().toString());
        press(nameDialog, DialogAction.POSITIVE);
        MaterialDialog bitrateDialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        // Inputs at 128 and 64 kbps make a bitrate dialog follow the name dialog, and it must be a
        // new dialog.
        assertTrue(bitrateDialog != nameDialog);
        press(bitrateDialog, DialogAction.POSITIVE);
        // Cancelling the rate dialog releases the gate that MergeGateTest covers, so the result
        // screen can start once the merge ends.
        ShadowDialog.getLatestDialog().findViewById(R.id.rate_cancel_tv).performClick();

        Intent done = awaitNextActivity();
        assertEquals(CompleteMergerActivity.class.getName(), done.getComponent().getClassName());
        // FILE_NAME carries the output name with its .mp3 extension.
        assertEquals("first_merge.mp3", done.getStringExtra("FILE_NAME"));
        assertTrue(merger.isFinishing());
        // The merged file's frame count must equal the two inputs' counts added together, so the
        // join neither loses nor adds frames.
        SoundFile merged = SoundFile.create(new File(StoragePaths.rootDir, "first_merge.mp3").getPath(), null);
        assertEquals(SoundFile.create(first.getPath(), null).getFrameCount()
                + SoundFile.create(second.getPath(), null).getFrameCount(), merged.getFrameCount());
        // The list file written for the merge must be gone afterwards, and MergeGateTest waits on
        // exactly that.
        assertFalse(new File(StoragePaths.txtDir, "audios.txt").exists());
    }
}
