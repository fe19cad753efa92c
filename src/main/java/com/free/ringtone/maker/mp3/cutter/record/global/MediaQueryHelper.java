/*
 * Reads contacts, ringtones and audio files from Android content providers and turns each row into
 * a bean for the list screens. getContactsPage walks phone rows one page at a time, calling
 * queryContactPhotoUri per row and falling back to the default ringtone in StoragePaths.
 * getRingtoneList builds on getRingtonesOfType, which splits RingtoneManager results by storage
 * volume. getAudioFiles filters the external audio table by length and extension.
 */
package com.free.ringtone.maker.mp3.cutter.record.global;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.free.ringtone.maker.mp3.cutter.record.bean.ContactBean;
import com.RingtoneInfo;
import com.RingtoneBean;

import java.util.ArrayList;

public class MediaQueryHelper {

    private static Uri buildAlbumArtUri(int albumId) {
        Uri artworkUri = Uri.parse("content://media/external/audio/albumart");
        return ContentUris.withAppendedId(artworkUri, albumId);
    }

    /**
     * Uses PHOTO_URI from the contact's first phone row only; returns null when the query yields
     * no cursor or no rows.
     */
    private static String queryContactPhotoUri(Context context, String contactId) {
        Cursor phoneCursor = context.getContentResolver()
                .query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null,
                        "contact_id=" + contactId, null, null);
        if (phoneCursor != null && phoneCursor.moveToFirst()) {
            int index = phoneCursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.PHOTO_URI);
            String photoUri = phoneCursor.getString(index);
            phoneCursor.close();
            return photoUri;
        } else {
            return null;
        }
    }

    /**
     * Returns up to size beans, one per phone row in sort-key order, starting at absolute row
     * offset. The loop stops once moveToPosition passes the last row. With 45 rows, offset 30 and
     * size 30 visit positions 30 to 44 and return 15 beans. An offset at or past the row count
     * returns an empty list.
     */
    public static ArrayList<ContactBean> getContactsPage(Context context, int offset, int size) {
        ArrayList<ContactBean> contactList = new ArrayList<>();

        ContentResolver resolver = context.getContentResolver();
        String[] projection = {ContactsContract.CommonDataKinds.Phone.CONTACT_ID,
                ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
                ContactsContract.CommonDataKinds.Phone.CUSTOM_RINGTONE};

        // The whole sorted table is queried on every call, and paging happens only by cursor
        // position.
        Cursor cursor = resolver.query(
                ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                projection, null, null,
                ContactsContract.CommonDataKinds.Phone.SORT_KEY_PRIMARY);
        if (cursor == null)
            return contactList;

        int counter = 0;
        while (counter < size && cursor.moveToPosition(counter + offset)) {
            int index = cursor.getColumnIndex(projection[0]);
            String contactId = cursor.getString(index);

            index = cursor.getColumnIndex(projection[1]);
            String displayName = cursor.getString(index);

            String photoUri = queryContactPhotoUri(context, contactId);

            index = cursor.getColumnIndex(projection[2]);
            String ringtoneUri = cursor.getString(index);
            // A contact with no custom ringtone is shown with the system default ringtone URI and
            // title.
            if (TextUtils.isEmpty(ringtoneUri)) {
                ringtoneUri = StoragePaths.defaultRingtoneUri;
            }
            String ringtoneTitle = RingtoneManager.getRingtone(context, Uri.parse(ringtoneUri)).getTitle(context);

            ContactBean bean = new ContactBean(contactId, displayName, photoUri, ringtoneUri, ringtoneTitle);
            contactList.add(bean);
            counter++;
        }
        cursor.close();
        return contactList;
    }

    public static ArrayList<RingtoneBean> getRingtonesOfType(Context context, int type, boolean isSystem) {
        ArrayList<RingtoneBean> list = new ArrayList<>();
        RingtoneManager manager = new RingtoneManager(context);
        manager.setType(type);
        Cursor cursor = manager.getCursor();
        if (cursor == null)
            return list;

        while (cursor.moveToNext()) {
            String title = cursor.getString(RingtoneManager.TITLE_COLUMN_INDEX);
            String id = cursor.getString(RingtoneManager.ID_COLUMN_INDEX);
            String uri = cursor.getString(RingtoneManager.URI_COLUMN_INDEX) + "/" + id;
            // && binds tighter than ||, so a system request keeps only URIs containing /internal/
            // and any other request only those containing /external/.
            if (isSystem && uri.contains("/internal/") || !isSystem && uri.contains("/external/")) {
                RingtoneBean bean = new RingtoneBean(title, id, uri);
                list.add(bean);
            }
        }
        cursor.close();
        return list;
    }

    public static ArrayList<RingtoneInfo> getAudioFiles(Context context, boolean mp3Only) {
        ArrayList<RingtoneInfo> ringtones = new ArrayList<>();
        Uri uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
        Cursor cursor = context.getContentResolver().query(uri, null, null, null, null);
        if (cursor == null)
            return ringtones;

        while (cursor.moveToNext()) {
            int index = cursor.getColumnIndex(MediaStore.Audio.Media.DISPLAY_NAME);
            String displayName = cursor.getString(index);

            index = cursor.getColumnIndex(MediaStore.Audio.Media.DURATION);
            long duration = cursor.getLong(index);

            // The duration test applies whatever mp3Only is, so an 800 ms clip is always skipped;
            // a null name is skipped only when mp3Only is set.
            if (mp3Only && (displayName == null || !displayName.toLowerCase().endsWith(".mp3"))
                    || duration < 1000)
                continue;

            index = cursor.getColumnIndex(MediaStore.Audio.Media.ARTIST);
            String artistName = cursor.getString(index);

            index = cursor.getColumnIndex(MediaStore.Audio.Media.DATA);
            String absolutePath = cursor.getString(index);

            index = cursor.getColumnIndex(MediaStore.Audio.Media.ALBUM_ID);
            int albumId = cursor.getInt(index);

            Uri albumArtUri = buildAlbumArtUri(albumId);

            RingtoneInfo ringtoneInfo = new RingtoneInfo(displayName, artistName, absolutePath, albumArtUri, duration);
            ringtones.add(ringtoneInfo);
        }
        cursor.close();
        return ringtones;
    }

    /**
     * For the system tab, an entry for the current default ringtone with id "-1" is put at index
     * 0, ahead of the internal ringtones.
     */
    public static ArrayList<RingtoneBean> getRingtoneList(Context context, boolean isSystem) {
        ArrayList<RingtoneBean> list = MediaQueryHelper.getRingtonesOfType(context,
                RingtoneManager.TYPE_ALL, isSystem);

        if (isSystem) {
            Ringtone ringtone = RingtoneManager.getRingtone(context, Uri.parse(StoragePaths.defaultRingtoneUri));
            RingtoneBean bean = new RingtoneBean(ringtone.getTitle(context), "-1", StoragePaths.defaultRingtoneUri);
            list.add(0, bean);
        }
        return list;
    }
}
