/*
 * Fills the custom ringtone folder with three empty MP3 files, plays the last one and deletes rows
 * through each row's options panel. After each delete it checks names, highlight colour and
 * options visibility with assertRow, that a tap on the played row pauses the same player rather
 * than creating another, and finally that deleting the played row itself leaves one plain row.
 */
package com.free.ringtone.maker.mp3.cutter.record;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.media.MediaPlayer;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.free.ringtone.maker.mp3.cutter.record.global.StoragePaths;
import com.free.ringtone.maker.mp3.cutter.record.ui.activity.CustomRingtoneActivity;
import com.yanzhenjie.permission.Permission;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** CustomRingtoneAdapter: a delete keeps the played row on its file and closes the options. */
@RunWith(RobolectricTestRunner.class)
public class CustomRingtoneAdapterTest {

    /**
     * Checks one row: title text, its colour (white or the highlight) and the visibility of its
     * options panel.
     */
    private static void assertRow(RecyclerView list, int position, String name, int color, int options) {
        View row = OwnRingtonesTest.row(list, position);
        TextView title = row.findViewById(R.id.tv_name);
        assertEquals(name, title.getText().toString());
        assertEquals(color, title.getCurrentTextColor());
        assertEquals(options, row.findViewById(R.id.layout_options).getVisibility());
    }

    @Test
    public void deleteKeepsPlayedRowOnItsFile() throws Exception {
        SystemRingtonePickerTest.mediaTables();
        for (int i = 0; i < 3; i++) {
            File file = new File(StoragePaths.rootDir, "tone" + i + ".mp3");
            file.getParentFile().mkdirs();
            file.createNewFile();
            // Distinct times 1000 s apart give a fixed order; the asserts below expect tone0,
            // tone1 and tone2 at positions 0 to 2.
            file.setLastModified(1000000L * (i + 1));
        }
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Permission.Group.STORAGE);
        RecyclerView list = Robolectric.buildActivity(CustomRingtoneActivity.class).setup().get()
                .findViewById(R.id.rv_custom_ringtone);
        List<MediaPlayer> players = new ArrayList<>();
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        OwnRingtonesTest.row(list, 2).findViewById(R.id.layout_music).performClick();
        // Row 0's options are opened while row 2 plays, so the delete runs with both an open panel
        // and a played row.
        OwnRingtonesTest.row(list, 0).findViewById(R.id.btn_options).performClick();

        OwnRingtonesTest.row(list, 0).findViewById(R.id.layout_delete).performClick();
        OwnRingtonesTest.choose("Delete");
        // After the delete tone2 has moved from position 2 to 1 yet keeps the highlight, and no
        // row has its options open.
        assertRow(list, 0, "tone1", Color.WHITE, View.GONE);
        assertRow(list, 1, "tone2", SystemRingtonePickerTest.HIGHLIGHT, View.GONE);
        OwnRingtonesTest.row(list, 1).findViewById(R.id.layout_music).performClick();
        // Tapping the played row again pauses it: the one player stops and no second player is
        // made.
        assertFalse(players.get(0).isPlaying());
        assertEquals(1, players.size());

        OwnRingtonesTest.row(list, 1).findViewById(R.id.btn_options).performClick();
        OwnRingtonesTest.row(list, 1).findViewById(R.id.layout_delete).performClick();
        OwnRingtonesTest.choose("Delete");
        // Deleting the played row leaves only tone1, white and with its options closed.
        assertEquals(1, list.getAdapter().getItemCount());
        assertRow(list, 0, "tone1", Color.WHITE, View.GONE);
    }
}
