/*
 * Exercises CustomRingtoneActivity, reached from SettingActivity, on two empty files in
 * StoragePaths.rootDir. row gives the list a fixed 1080x1920 measure and layout so its holders
 * exist, and choose taps the matching item in the latest dialog. The single test runs in order,
 * each step relying on the state the last one left. It checks oldest-first order and tapping to
 * play, stop and play again. It then covers the options panel, setting the alarm default, sharing
 * and deleting.
 */
package com.free.ringtone.maker.mp3.cutter.record;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.free.ringtone.maker.mp3.cutter.record.global.StoragePaths;
import com.free.ringtone.maker.mp3.cutter.record.ui.activity.CustomRingtoneActivity;
import com.free.ringtone.maker.mp3.cutter.record.ui.activity.SettingActivity;
import com.yanzhenjie.permission.Permission;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** Own tones oldest first; tap plays and stops; use as, share and delete. */
@RunWith(RobolectricTestRunner.class)
public class OwnRingtonesTest {

    /**
     * Measuring and laying out again on every call makes the holders reflect the latest adapter
     * change, such as the removal at the end.
     */
    static View row(RecyclerView list, int position) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    static void choose(String text) {
        // The dialog's items are list rows, made by its first layout pass; a row takes the tap.
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        List<TextView> found = new ArrayList<>();
        SystemRingtonePickerTest.find(dialog.getWindow().getDecorView(), text, found);
        // The first TextView in the dialog's tree with that text is used, and found.get(0) throws
        // if there is none; the loop then climbs to the nearest clickable ancestor, which is the
        // row that takes the tap.
        View tapped = found.get(0);
        while (!tapped.isClickable()) tapped = (View) tapped.getParent();
        tapped.performClick();
    }

    @Test
    public void ownTonesPlayUseShareAndDelete() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Uri bells = SystemRingtonePickerTest.mediaTables();
        File newer = new File(StoragePaths.rootDir, "newer.mp3");
        // Shown as "older.tone", so only the final extension is stripped from the name.
        File older = new File(StoragePaths.rootDir, "older.tone.mp3");
        newer.getParentFile().mkdirs();
        assertTrue(newer.createNewFile() && older.createNewFile());
        // By name "newer" sorts first, but it is a minute newer, so listing older first shows the
        // order comes from modification time.
        older.setLastModified(newer.lastModified() - 60000);
        // The storage group is granted before the settings screen opens, so the own-tones list can
        // read the folder.
        shadowOf(app).grantPermissions(Permission.Group.STORAGE);

        SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
        setting.findViewById(R.id.layout_setting_mine).performClick();
        CustomRingtoneActivity own = Robolectric.buildActivity(CustomRingtoneActivity.class,
                shadowOf(app).getNextStartedActivity()).setup().get();
        RecyclerView list = own.findViewById(R.id.rv_custom_ringtone);
        assertEquals("older.tone", ((TextView) row(list, 0).findViewById(R.id.tv_name)).getText().toString());
        assertEquals("newer", ((TextView) row(list, 1).findViewById(R.id.tv_name)).getText().toString());

        List<MediaPlayer> players = new ArrayList<>();
        // Every MediaPlayer the app creates is recorded in creation order, so the test can tell
        // reuse from replacement.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        // The first tap plays, the second stops without making a new player, and the third makes a
        // second player while the first reaches END, so a stopped player is released and not
        // restarted.
        row(list, 0).findViewById(R.id.layout_music).performClick();
        assertTrue(players.get(0).isPlaying());
        row(list, 0).findViewById(R.id.layout_music).performClick();
        assertFalse(players.get(0).isPlaying());
        assertEquals(1, players.size());
        row(list, 0).findViewById(R.id.layout_music).performClick();
        assertTrue(players.get(1).isPlaying());
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(players.get(0)).getState());

        row(list, 0).findViewById(R.id.btn_options).performClick();
        assertEquals(View.VISIBLE, row(list, 0).findViewById(R.id.layout_options).getVisibility());
        row(list, 0).findViewById(R.id.layout_use_as).performClick();
        // "Alarm" is matched as literal label text in the dialog.
        choose("Alarm");
        // The alarm default now points at a media row whose _data is the older file's path, while
        // the ringtone default stays on bells from mediaTables.
        try (Cursor alarm = app.getContentResolver().query(RingtoneManager.getActualDefaultRingtoneUri(app,
                RingtoneManager.TYPE_ALARM), null, null, null, null)) {
            assertTrue(alarm.moveToFirst());
            assertEquals(older.getAbsolutePath(), alarm.getString(alarm.getColumnIndex("_data")));
        }
        assertEquals(bells, RingtoneManager.getActualDefaultRingtoneUri(app, RingtoneManager.TYPE_RINGTONE));

        row(list, 0).findViewById(R.id.layout_share).performClick();
        // Sharing goes through a chooser; the wrapped intent's EXTRA_STREAM URI has the older
        // file's path.
        Intent share = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, share.getAction());
        assertEquals(older.getAbsolutePath(),
                ((Uri) ((Intent) share.getParcelableExtra(Intent.EXTRA_INTENT))
                        .getParcelableExtra(Intent.EXTRA_STREAM)).getPath());

        row(list, 0).findViewById(R.id.layout_delete).performClick();
        // Only after the confirmation's "Delete" is the file removed from disk and from the
        // adapter, leaving "newer" alone at position 0.
        choose("Delete");
        assertFalse(older.exists());
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("newer", ((TextView) row(list, 0).findViewById(R.id.tv_name)).getText().toString());
    }
}
