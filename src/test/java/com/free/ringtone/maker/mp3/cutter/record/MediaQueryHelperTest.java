/*
 * Checks how MediaQueryHelper filters and orders what it reads from MediaStore and contact tables
 * in a Robolectric provider. Helpers from SystemRingtonePickerTest and ContactListTest create and
 * fill those tables. Each test fills its tables first, then calls one of getAudioFiles,
 * getContactsPage, getRingtoneList or getRingtonesOfType on the application context. It compares
 * names, sizes and URIs with what it expects, and names turns a result list into its names so one
 * assertion checks both membership and order.
 */
package com.free.ringtone.maker.mp3.cutter.record;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.media.RingtoneManager;
import android.net.Uri;
import android.provider.MediaStore;

import com.RingtoneBean;
import com.RingtoneInfo;
import com.free.ringtone.maker.mp3.cutter.record.bean.ContactBean;
import com.free.ringtone.maker.mp3.cutter.record.global.MediaQueryHelper;
import com.free.ringtone.maker.mp3.cutter.record.global.StoragePaths;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** MediaQueryHelper: which audio, contacts and ringtones the lists get, and in which order. */
@RunWith(RobolectricTestRunner.class)
public class MediaQueryHelperTest {

    /**
     * One application context serves every call; each test fills the tables before any query runs.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    private static List<String> names(List<RingtoneInfo> files) {
        List<String> names = new ArrayList<>();
        for (RingtoneInfo file : files) {
            names.add(file.name);
        }
        return names;
    }

    @Test
    public void shortClipsAndNonMp3AreLeftOut() {
        SystemRingtonePickerTest.mediaTables();
        // Worked cases for the filtered call: a.mp3 (5000 ms) and b.MP3 (2000 ms) pass, so the
        // extension is matched without regard to case; c.wav fails on format; d.mp3 at 999 ms
        // fails and e.mp3 at exactly 1000 ms passes, so the length limit is 1000 ms inclusive; the
        // row with a null name is dropped.
        Object[][] rows = {{"a.mp3", 5000}, {"b.MP3", 2000}, {"c.wav", 3000}, {"d.mp3", 999}, {"e.mp3", 1000}, {null, 4000}};
        for (Object[] row : rows) {
            TestMedia.row(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, "_display_name", row[0], "duration", row[1],
                    "_data", "/music/" + row[0], "album_id", 7);
        }
        assertEquals(List.of("a.mp3", "b.MP3", "e.mp3"), names(MediaQueryHelper.getAudioFiles(context, true)));
        // Unfiltered, only d.mp3 is missing: the 1000 ms limit still applies, while the wav and
        // the null-named row are kept, in insertion order.
        assertEquals(Arrays.asList("a.mp3", "b.MP3", "c.wav", "e.mp3", null),
                names(MediaQueryHelper.getAudioFiles(context, false)));
    }

    @Test
    public void contactsComeInPagesInSortKeyOrder() {
        ContactListTest.contactTables();
        // The contacts are inserted from 44 down to 0, so "Name 00" coming first proves the query
        // sorts rather than returning insertion order; %02d pads the number so that string order
        // matches numeric order.
        for (int i = 44; i >= 0; i--) {
            ContactListTest.contact(String.format("Name %02d", i), null, null);
        }
        // Arguments are offset then page size: 45 contacts in pages of 30 give 30 and then 15, and
        // an offset past the end gives an empty list rather than null.
        List<ContactBean> first = MediaQueryHelper.getContactsPage(context, 0, 30);
        List<ContactBean> second = MediaQueryHelper.getContactsPage(context, 30, 30);
        assertEquals(30, first.size());
        assertEquals("Name 00", first.get(0).displayName);
        // A contact stored with no ringtone comes back with StoragePaths.defaultRingtoneUri filled
        // in.
        assertEquals(StoragePaths.defaultRingtoneUri, first.get(0).ringtoneUri);
        assertEquals(15, second.size());
        assertEquals("Name 30", second.get(0).displayName);
        assertEquals("Name 44", second.get(14).displayName);
        assertEquals(0, MediaQueryHelper.getContactsPage(context, 60, 30).size());
    }

    @Test
    public void systemListHoldsInternalTonesAfterTheDefaultAndCustomListExternalOnes() {
        Uri bells = SystemRingtonePickerTest.mediaTables();
        Uri wake = SystemRingtonePickerTest.tone(MediaStore.Audio.Media.INTERNAL_CONTENT_URI, "Wake", "is_alarm");
        Uri mine = SystemRingtonePickerTest.tone(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, "Mine", "is_notification");
        SystemRingtonePickerTest.tone(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, "Song", "is_music");

        // The system list opens with a made-up entry whose id is "-1" and whose URI is the default
        // ringtone, then lists only internal tones (bells from mediaTables, then wake); the
        // external tones are left out.
        List<RingtoneBean> system = MediaQueryHelper.getRingtoneList(context, true);
        assertEquals(3, system.size());
        assertEquals("-1", system.get(0).id);
        assertEquals(StoragePaths.defaultRingtoneUri, system.get(0).uri);
        assertEquals(bells.toString(), system.get(1).uri);
        assertEquals(wake.toString(), system.get(2).uri);
        // The custom list takes only external tones that are ringtones, alarms or notifications,
        // so "Song", flagged only as music, is excluded.
        List<RingtoneBean> custom = MediaQueryHelper.getRingtoneList(context, false);
        assertEquals(1, custom.size());
        assertEquals("Mine", custom.get(0).title);
        assertEquals(mine.toString(), custom.get(0).uri);

        // Filtering by TYPE_ALARM keeps internal wake in system mode; in custom mode the result is
        // empty, because Mine is flagged only as a notification.
        List<RingtoneBean> alarms = MediaQueryHelper.getRingtonesOfType(context, RingtoneManager.TYPE_ALARM, true);
        assertEquals(1, alarms.size());
        assertEquals(wake.toString(), alarms.get(0).uri);
        assertEquals(0, MediaQueryHelper.getRingtonesOfType(context, RingtoneManager.TYPE_ALARM, false).size());
    }
}
