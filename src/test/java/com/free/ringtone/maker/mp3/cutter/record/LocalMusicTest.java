/*
 * Backs the external audio MediaStore table with three rows and opens LocalActivity, then checks
 * its two tabs: the MP3 list keeps only song.mp3, while the all-audio list has song.mp3 and
 * voice.wav and leaves out blip.mp3 at 900 ms. It also checks the mm:ss duration text and that
 * tapping an MP3 row starts CutterActivity with the row's name and path.
 */
package com.free.ringtone.maker.mp3.cutter.record;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.TextView;

import com.free.ringtone.maker.mp3.cutter.record.ui.activity.CutterActivity;
import com.free.ringtone.maker.mp3.cutter.record.ui.activity.LocalActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The MP3 and all-audio tabs from MediaStore, clips under 1 s left out; a row opens the cutter. */
@RunWith(RobolectricTestRunner.class)
public class LocalMusicTest {

    @Test
    public void tabsListMp3AndAllAudioAndRowOpensCutter() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Uri media = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
        TestMedia.serve("media");
        // duration is in milliseconds, as 65000 below is shown as 01:05.
        TestMedia.table(media, "_display_name TEXT", "duration INTEGER", "artist TEXT", "_data TEXT", "album_id INTEGER");
        TestMedia.row(media, "_display_name", "song.mp3", "duration", 65000, "artist", "Ann", "_data", "/music/song.mp3", "album_id", 1);
        TestMedia.row(media, "_display_name", "voice.wav", "duration", 3000, "artist", "Bob", "_data", "/music/voice.wav", "album_id", 2);
        TestMedia.row(media, "_display_name", "blip.mp3", "duration", 900, "artist", "Cy", "_data", "/music/blip.mp3", "album_id", 3);

        LocalActivity activity = Robolectric.buildActivity(LocalActivity.class, new Intent(app, LocalActivity.class)).setup().get();
        // Idling the main looper lets the loaded rows reach both adapters before they are counted.
        shadowOf(Looper.getMainLooper()).idle();
        ViewPager pager = activity.findViewById(R.id.vp_music);
        // The tab strip's first child holds one TextView per tab.
        ViewGroup tabs = (ViewGroup) ((ViewGroup) activity.findViewById(R.id.sliding_tab)).getChildAt(0);
        assertEquals("MP3", ((TextView) tabs.getChildAt(0)).getText().toString());
        assertEquals("All audio", ((TextView) tabs.getChildAt(1)).getText().toString());
        tabs.getChildAt(1).performClick();
        // Clicking the second tab switches the pager to page 1.
        assertEquals(1, pager.getCurrentItem());

        RecyclerView mp3Page = (RecyclerView) pager.getChildAt(0);
        RecyclerView allPage = (RecyclerView) pager.getChildAt(1);
        assertEquals(1, mp3Page.getAdapter().getItemCount());
        assertEquals(2, allPage.getAdapter().getItemCount());
        // Idled again so the all-audio list lays out its rows before child 1 is read.
        shadowOf(Looper.getMainLooper()).idle();
        TextView secondName = allPage.getChildAt(1).findViewById(R.id.tv_music_name);
        // The all-audio list puts voice.wav after song.mp3.
        assertEquals("voice.wav", secondName.getText().toString());

        ViewGroup row = (ViewGroup) mp3Page.getChildAt(0);
        // 65000 ms is 65 s, which shows as 01:05.
        assertEquals("01:05", ((TextView) row.findViewById(R.id.tv_duration)).getText().toString());
        row.performClick();
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(CutterActivity.class.getName(), next.getComponent().getClassName());
        // Name and path come from the row's _display_name and _data columns.
        assertEquals("song.mp3", next.getStringExtra("MUSIC_NAME"));
        assertEquals("/music/song.mp3", next.getStringExtra("MUSIC_PATH"));
    }
}
