/*
 * Builds fake Contacts provider tables, fills them with contacts and opens ContactActivity the way
 * the settings screen does, then checks rows and the intent a row click sends. contactTables must
 * run before contact, since contact writes into the tables it defines. openContacts polls the main
 * looper until the loaded rows and the loading indicator settle, and row forces a layout so view
 * holders exist. ContactRingtoneTest reuses these helpers.
 */
package com.free.ringtone.maker.mp3.cutter.record;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.free.ringtone.maker.mp3.cutter.record.bean.ContactBean;
import com.free.ringtone.maker.mp3.cutter.record.ui.activity.ContactActivity;
import com.free.ringtone.maker.mp3.cutter.record.ui.activity.ContactRingtoneActivity;
import com.free.ringtone.maker.mp3.cutter.record.ui.activity.SettingActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/** Contacts come in pages of 30 with photo, name and ringtone title; a row opens its picker. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ContactListTest {

    /** Phone rows and contacts of the device's Contacts provider, over the media tables. */
    static void contactTables() {
        // Ringtone titles shown in rows, such as Chime, come from media rows, so those tables are
        // set up as well.
        SystemRingtonePickerTest.mediaTables();
        TestMedia.table(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, "contact_id TEXT", "display_name TEXT",
                "custom_ringtone TEXT", "sort_key TEXT", "photo_uri TEXT");
        TestMedia.table(ContactsContract.Contacts.CONTENT_URI, "custom_ringtone TEXT");
        // Write access is granted along with read, as the picker later writes custom_ringtone back
        // to the contact.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS);
    }

    /** Adds a contact with one phone row and returns its id. */
    static String contact(String name, String ringtone, String photo) {
        // The Contacts row is inserted first; its id is the last segment of the returned row URI,
        // and the Phone row links to it through contact_id.
        String id = TestMedia.row(ContactsContract.Contacts.CONTENT_URI, "custom_ringtone", ringtone).getLastPathSegment();
        // sort_key is the name itself, so list order follows the names' string order.
        TestMedia.row(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, "contact_id", id, "display_name", name,
                "custom_ringtone", ringtone, "sort_key", name, "photo_uri", photo);
        return id;
    }

    /** Opens the contact list from the settings screen and waits until all pages are in. */
    static ContactActivity openContacts(int rows) throws InterruptedException {
        SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
        setting.findViewById(R.id.layout_setting_contacts).performClick();
        ContactActivity contacts = Robolectric.buildActivity(ContactActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().get();
        RecyclerView list = contacts.findViewById(R.id.rv_contact);
        // Up to 100 tries 50 ms apart, about 5 s in all; each idles the main looper so results
        // posted by loading work are delivered. The loop keeps going while rows are missing or the
        // loading view is still visible, since a later page may still be on its way.
        for (int i = 0; i < 100 && (list.getAdapter().getItemCount() < rows || contacts.findViewById(R.id.layout_loading).getVisibility() == View.VISIBLE); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // The exact count fails the test if the wait ran out or more rows arrived than expected.
        assertEquals(rows, list.getAdapter().getItemCount());
        return contacts;
    }

    static View row(ContactActivity contacts, int position) {
        RecyclerView list = contacts.findViewById(R.id.rv_contact);
        // Without a measure and layout pass the RecyclerView binds no rows and
        // findViewHolderForAdapterPosition returns null; the position asked for must fall within
        // the 1080 by 1920 px area laid out here.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    @Test
    public void contactsLoadInPagesAndRowOpensThePicker() throws Exception {
        contactTables();
        File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Uri chime = SystemRingtonePickerTest.tone(MediaStore.Audio.Media.INTERNAL_CONTENT_URI, "Chime", "is_ringtone");
        String annaId = contact("Anna", chime.toString(), Uri.fromFile(photo).toString());
        // Numbers 10 to 39 all have two digits, so string order matches numeric order and Zed 10
        // follows Anna. Thirty of them plus Anna makes 31, one more than a page of 30, so a second
        // page must load.
        for (int i = 10; i < 40; i++) {
            contact("Zed " + i, null, null);
        }

        ContactActivity contacts = openContacts(31);
        View anna = row(contacts, 0);
        assertEquals("Anna", ((TextView) anna.findViewById(R.id.tv_name)).getText().toString());
        assertEquals("Chime", ((TextView) anna.findViewById(R.id.tv_ringtone)).getText().toString());
        // NATIVE graphics mode makes the PNG written above decode into a real bitmap.
        assertTrue(((ImageView) anna.findViewById(R.id.iv_thumb)).getDrawable() instanceof BitmapDrawable);
        View zed = row(contacts, 1);
        assertEquals("Zed 10", ((TextView) zed.findViewById(R.id.tv_name)).getText().toString());
        // Zed has no custom ringtone, so the row shows the fallback title, expected to contain
        // Bells.
        assertTrue(((TextView) zed.findViewById(R.id.tv_ringtone)).getText().toString().contains("Bells"));
        Bitmap zedThumb = ((BitmapDrawable) ((ImageView) zed.findViewById(R.id.iv_thumb)).getDrawable()).getBitmap();
        // sameAs compares pixels, so this checks the default contact drawable was used, not merely
        // that some bitmap is shown.
        assertTrue(zedThumb.sameAs(BitmapFactory.decodeResource(contacts.getResources(), R.drawable.ic_contacts_default_thumb)));

        anna.performClick();
        Intent picker = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(ContactRingtoneActivity.class.getName(), picker.getComponent().getClassName());
        // The picker gets the whole contact as a parcelable under CONTACT_BEAN, carrying its id
        // and current ringtone URI.
        ContactBean bean = picker.getParcelableExtra("CONTACT_BEAN");
        assertEquals(annaId, bean.contactId);
        assertEquals(chime.toString(), bean.ringtoneUri);
    }
}
