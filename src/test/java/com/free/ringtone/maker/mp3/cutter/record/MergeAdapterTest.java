/*
 * Drives MergeAdapter through the real MergerActivity rather than on its own. Setup fills a media
 * table with three songs, opens the merge screen and taps each one from rv_music into the merge
 * list rv_merge. Each test then removes rows with their remove buttons or drags a row with
 * synthetic touch events. It then reads the adapter's items through getItems to check that the
 * data order matches what the rows show. The h900dp qualifier sets a 900dp screen height for the
 * laid-out lists.
 */
package com.free.ringtone.maker.mp3.cutter.record;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.MergeAdapter;
import com.RingtoneInfo;
import com.free.ringtone.maker.mp3.cutter.record.ui.activity.MergerActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** MergeAdapter in MergerActivity's merge list: add, remove and drag keep rows and items in step. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h900dp")
public class MergeAdapterTest {

    private MergerActivity merger;
    private RecyclerView list;

    @Before
    public void pickThree() {
        TestMedia.serve("media");
        TestMedia.table(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, "_display_name TEXT", "duration INTEGER",
                "artist TEXT", "_data TEXT", "album_id INTEGER");
        // All three rows last 5000 ms, above the 1000 ms cutoff that MediaQueryHelperTest pins, so
        // they all appear in rv_music.
        for (String name : new String[]{"a.mp3", "b.mp3", "c.mp3"}) {
            TestMedia.row(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, "_display_name", name, "duration", 5000,
                    "_data", "/sdcard/" + name, "album_id", 1);
        }
        merger = MergeTest.openMerger();
        list = merger.findViewById(R.id.rv_merge);
        // Tapping positions 0, 1 and 2 adds a, b and c in that order, which the removal test
        // relies on as its starting state.
        for (int i = 0; i < 3; i++) {
            MergeTest.tapRow(merger, R.id.rv_music, i);
        }
    }

    private List<String> names() {
        List<String> names = new ArrayList<>();
        for (RingtoneInfo info : ((MergeAdapter) list.getAdapter()).getItems()) {
            names.add(info.name);
        }
        return names;
    }

    /**
     * Clicks the remove button in the row's own view and then runs posted main-looper work, so the
     * next holder lookup sees the updated list; the holder at that position must exist or the
     * lookup throws.
     */
    private void remove(int position) {
        list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.btn_remove).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void removingARowRebindsTheRowsAfterIt() {
        assertEquals(List.of("a.mp3", "b.mp3", "c.mp3"), names());
        // After position 0 goes, b and c move up; removing position 1 must then remove c, which
        // only works if the shifted rows were rebound to their new positions.
        remove(0);
        assertEquals(List.of("b.mp3", "c.mp3"), names());
        remove(1);
        assertEquals(List.of("b.mp3"), names());
        assertEquals("b.mp3", ((TextView) list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tv_music_name)).getText());
        // The counter reads one selected out of the maximum of three.
        assertTrue(((TextView) merger.findViewById(R.id.tv_select_count)).getText().toString().endsWith("( 1/3 )"));
    }

    @Test
    public void draggingTheFirstRowBelowTheSecondSwapsThem() {
        View row = list.findViewHolderForAdapterPosition(0).itemView;
        // The press lands a quarter of the way across the row and halfway down it, and the looper
        // then runs for a second of held time before any move.
        float x = row.getWidth() / 4f;
        float y = row.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Six moves of a quarter row each carry the pointer 1.5 rows down, past the middle of the
        // second row; idling between moves lets each frame's work run.
        for (int step = 1; step <= 6; step++) {
            shadowOf(Looper.getMainLooper()).idle();
            list.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE,
                    x, y + row.getHeight() * 0.25f * step, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP,
                x, y + row.getHeight() * 1.5f, 0));
        shadowOf(Looper.getMainLooper()).idle();
        // The drop swaps the first two items in the adapter and leaves c in place.
        assertEquals(List.of("b.mp3", "a.mp3", "c.mp3"), names());
    }
}
