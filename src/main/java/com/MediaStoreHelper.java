/*
 * Registers an audio file with the media store and makes it the device's default sound, alongside
 * small media-store and contact helpers. applyDefaultRingtones replaces any existing row for the
 * file path with a fresh one. It then rewrites the three default-sound settings so that the
 * requested type, and any type that pointed at the replaced row, use the new entry. The other
 * methods each do one independent operation on the media store, the contacts provider or the
 * current defaults.
 */
package com;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.MediaStore;

import java.io.File;

public class MediaStoreHelper {
    static int[] SAMPLE_RATE_TABLE = {44100, 48000, 32000, 0};
    static int[] BITRATE_TABLE = {0, 32, 40, 48, 56, 64, 80, 96, 112, 128, 160, 192, 224, 256, 320, 0};

    /**
     * RingtoneUtils.applyRingtoneAndNotify checks write-settings access before calling this. If
     * any media-store step throws, the exception is printed and every default is left unchanged.
     */
    public static void applyDefaultRingtones(Context context, int type, String filepath, String fileName) {
        // The current defaults are read before the row is replaced, so their ids can be compared
        // with the old row's id below.
        Uri defaultRingtoneUri = RingtoneManager.getActualDefaultRingtoneUri(context, RingtoneManager.TYPE_RINGTONE);
        Uri defaultNotificationUri = RingtoneManager.getActualDefaultRingtoneUri(context, RingtoneManager.TYPE_NOTIFICATION);
        Uri defaultAlarmUri = RingtoneManager.getActualDefaultRingtoneUri(context, RingtoneManager.TYPE_ALARM);
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DATA, filepath);
        values.put(MediaStore.MediaColumns.TITLE, fileName);
        values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/*");
        values.put(MediaStore.Audio.Media.IS_RINGTONE, true);
        values.put(MediaStore.Audio.Media.IS_NOTIFICATION, true);
        values.put(MediaStore.Audio.Media.IS_ALARM, true);
        values.put(MediaStore.Audio.Media.IS_MUSIC, true);
        String id = null;
        Uri uri = null;
        Uri baseUri = MediaStore.Audio.Media.getContentUriForPath(filepath);
        try {
            Cursor cursor = context.getContentResolver()
                    .query(baseUri, null, MediaStore.MediaColumns.DATA + "=?", new String[]{filepath}, null);
            // Captures the id of the row already registered for this path, if there is one; id
            // stays null when the path is new.
            if (cursor != null && cursor.moveToFirst()) {
                int idx = cursor.getColumnIndex(MediaStore.MediaColumns._ID);
                id = cursor.getString(idx);
                cursor.close();
            } else if (cursor != null) {
                cursor.close();
            }
            // The old row is deleted so the insert yields the only entry for this path. Its id has
            // to be read first, because the row it names disappears here.
            context.getContentResolver().delete(baseUri, MediaStore.MediaColumns.DATA + "=?", new String[]{filepath});
            uri = context.getContentResolver().insert(baseUri, values);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // A null uri means the insert failed or threw, so no default is touched.
        if (uri != null) {
            String ringtoneId = defaultRingtoneUri != null ? defaultRingtoneUri.getLastPathSegment() : "";
            String notificationId = defaultNotificationUri != null ? defaultNotificationUri.getLastPathSegment() : "";
            String alarmId = defaultAlarmUri != null ? defaultAlarmUri.getLastPathSegment() : "";
            // A default is switched to the new uri when it is the requested type or when it still
            // points at the deleted row. Example: type is TYPE_NOTIFICATION, the old id is "42"
            // and the default ringtone ends in "42". Ringtone and notification both get the new
            // uri, while alarm keeps its own. With no old row, id is null and only the requested
            // type changes.
            Uri ringtoneUri = (type != RingtoneManager.TYPE_RINGTONE && !ringtoneId.equals(id)) ? defaultRingtoneUri : uri;
            Uri notificationUri = (type != RingtoneManager.TYPE_NOTIFICATION && !notificationId.equals(id)) ? defaultNotificationUri : uri;
            Uri alarmUri = (type != RingtoneManager.TYPE_ALARM && !alarmId.equals(id)) ? defaultAlarmUri : uri;
            RingtoneManager.setActualDefaultRingtoneUri(context, RingtoneManager.TYPE_RINGTONE, ringtoneUri);
            RingtoneManager.setActualDefaultRingtoneUri(context, RingtoneManager.TYPE_NOTIFICATION, notificationUri);
            RingtoneManager.setActualDefaultRingtoneUri(context, RingtoneManager.TYPE_ALARM, alarmUri);
        }
    }

    /**
     * 扫描文件
     */
    public static void scanFile(Context context, File file) {
        // Asks the media scanner, by broadcast, to index the file so it can appear in the media
        // store.
        context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
    }

    /**
     * 设置联系人铃声
     */
    public static void setContactRingtone(Context context, String contactId, String uri) {
        Uri baseUri = ContactsContract.CommonDataKinds.Phone.CONTENT_URI;
        ContentResolver cr = context.getContentResolver();
        // The query has no selection, so every phone row is walked until the first one whose
        // contact id matches. A null or unknown contactId updates nothing.
        Cursor cursor = cr.query(baseUri, null, null, null, null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                String rowContactId = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.CONTACT_ID));
                if (rowContactId.equals(contactId)) {
                    Uri singleUri = Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, rowContactId);
                    ContentValues contentValues = new ContentValues();
                    contentValues.put(ContactsContract.Contacts.CUSTOM_RINGTONE, uri);
                    // The ringtone is written on the contact itself rather than on the phone row,
                    // so one match is enough.
                    cr.update(singleUri, contentValues, null, null);
                    break;
                }
            }
            cursor.close();
        }
    }

    /**
     * 判断当前铃声是否为指定Uri
     */
    public static boolean isDefaultRingtone(Context context, String uri, int type) {
        Uri u = RingtoneManager.getActualDefaultRingtoneUri(context, type);
        // Compares string forms, so the given uri must be written exactly as the setting stores
        // it.
        return u != null && uri.equals(u.toString());
    }

    /**
     * Removes every media-store row whose path equals the file's absolute path; the file itself
     * stays on disk.
     */
    public static void deleteFromMediaStore(Context context, File file) {
        String data = file.getAbsolutePath();
        Uri uri = MediaStore.Audio.Media.getContentUriForPath(data);
        context.getContentResolver().delete(uri, MediaStore.Audio.Media.DATA + "=?", new String[]{data});
    }
}
