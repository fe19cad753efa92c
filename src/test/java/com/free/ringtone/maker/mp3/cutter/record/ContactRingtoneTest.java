/*
 * Walks from the contact list into ContactRingtoneActivity for a contact with no ringtone, then
 * taps an alarm tone in the picker. It checks the highlight moving from the system tab's first row
 * to the tapped row, that a MediaPlayer starts, that custom_ringtone on the contact now holds the
 * tone's URI, and that the still open contact list row shows the new title.
 */
package com.free.ringtone.maker.mp3.cutter.record;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.database.Cursor;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.free.ringtone.maker.mp3.cutter.record.ui.activity.ContactActivity;
import com.free.ringtone.maker.mp3.cutter.record.ui.activity.ContactRingtoneActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.ArrayList;
import java.util.List;

/** A contact's picker starts the system tab with the default; a tap plays and writes the tone. */
@RunWith(RobolectricTestRunner.class)
public class ContactRingtoneTest {

    @Test
    public void tapWritesToneToContactAndTellsTheList() throws Exception {
        ContactListTest.contactTables();
        Uri mine = SystemRingtonePickerTest.tone(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, "Mine", "is_alarm");
        String id = ContactListTest.contact("Anna", null, null);
        // The picker must be launched from a list row so its intent carries the contact; that
        // intent is taken from the started-activity queue and built into a real activity.
        ContactActivity contacts = ContactListTest.openContacts(1);
        ContactListTest.row(contacts, 0).performClick();
        ContactRingtoneActivity picker = Robolectric.buildActivity(ContactRingtoneActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().get();

        List<TextView> shown = SystemRingtonePickerTest.rows(picker, "Mine");
        // Child 1 of vp_ringtone is taken as the system tab's list; its first row stands for the
        // default ringtone and is highlighted because Anna has none.
        RecyclerView system = (RecyclerView) ((ViewPager) picker.findViewById(R.id.vp_ringtone)).getChildAt(1);
        TextView first = (TextView) system.findViewHolderForAdapterPosition(0).itemView;
        assertTrue(first.getText().toString().contains("Bells"));
        assertEquals(SystemRingtonePickerTest.HIGHLIGHT, first.getCurrentTextColor());
        assertEquals(Color.WHITE, shown.get(0).getCurrentTextColor());

        List<MediaPlayer> players = new ArrayList<>();
        // The create listener captures each MediaPlayer the picker makes, so playback can be
        // checked.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        shown.get(0).performClick();
        assertTrue(players.get(0).isPlaying());
        // Called again only for its effect; the colours are then read from the same TextView
        // objects held in shown.
        SystemRingtonePickerTest.rows(picker, "Mine");
        assertEquals(SystemRingtonePickerTest.HIGHLIGHT, shown.get(0).getCurrentTextColor());
        assertEquals(Color.WHITE, first.getCurrentTextColor());
        // The written value is read back straight from the Contacts table by the contact's id.
        try (Cursor written = RuntimeEnvironment.getApplication().getContentResolver().query(
                Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, id), null, null, null, null)) {
            written.moveToFirst();
            assertEquals(mine.toString(), written.getString(written.getColumnIndex("custom_ringtone")));
        }
        // The list row changed without reopening the list, so the picker's choice reaches
        // ContactActivity too.
        assertEquals("Mine", ((TextView) ContactListTest.row(contacts, 0).findViewById(R.id.tv_ringtone)).getText().toString());
    }
}
