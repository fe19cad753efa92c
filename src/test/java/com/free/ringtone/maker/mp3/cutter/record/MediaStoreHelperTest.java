/*
 * Tests MediaStoreHelper.applyDefaultRingtones against a media table served through TestMedia,
 * reading the defaults back through RingtoneManager. It calls the method twice for the same path.
 * The first call creates the file's row and sets only the requested default. The second replaces
 * that row, and it must move any default that pointed at the old row while leaving a default on an
 * unrelated row untouched.
 */
package com.free.ringtone.maker.mp3.cutter.record;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.net.Uri;
import android.provider.MediaStore;

import com.MediaStoreHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** MediaStoreHelper.applyDefaultRingtones: which of the three defaults move to the file's new row. */
@RunWith(RobolectricTestRunner.class)
public class MediaStoreHelperTest {

    /**
     * Looks up the file's row by its _data path and asserts exactly one match, so a duplicate row
     * left behind by a replace fails here; the row URI is the table URI with _id appended.
     */
    private static Uri rowOf(Uri media, String path) {
        Cursor rows = RuntimeEnvironment.getApplication().getContentResolver()
                .query(media, null, "_data=?", new String[]{path}, null);
        assertEquals(1, rows.getCount());
        rows.moveToFirst();
        Uri row = Uri.withAppendedPath(media, rows.getString(rows.getColumnIndex("_id")));
        rows.close();
        return row;
    }

    private static Uri current(int type) {
        return RingtoneManager.getActualDefaultRingtoneUri(RuntimeEnvironment.getApplication(), type);
    }

    @Test
    public void theChosenTypeMovesAndSoDoDefaultsOnTheFilesOldRowOnly() {
        Application app = RuntimeEnvironment.getApplication();
        String path = "/sdcard/ringtones/tone.mp3";
        // getContentUriForPath chooses the table from the path, and the same URI is used to create
        // the table, add rows and look them up.
        Uri media = MediaStore.Audio.Media.getContentUriForPath(path);
        TestMedia.serve("media");
        TestMedia.table(media, "_data TEXT", "title TEXT", "mime_type TEXT",
                "is_ringtone TEXT", "is_notification TEXT", "is_alarm TEXT", "is_music TEXT");
        // The ringtone default points at an unrelated row, so both calls must leave it alone.
        Uri other = TestMedia.row(media, "_data", "/sdcard/other.mp3", "title", "other");
        RingtoneManager.setActualDefaultRingtoneUri(app, RingtoneManager.TYPE_RINGTONE, other);

        // a file with no row yet: only the alarm moves, the unset notification stays unset
        MediaStoreHelper.applyDefaultRingtones(app, RingtoneManager.TYPE_ALARM, path, "tone");
        Uri first = rowOf(media, path);
        assertEquals(other, current(RingtoneManager.TYPE_RINGTONE));
        assertNull(current(RingtoneManager.TYPE_NOTIFICATION));
        assertEquals(first, current(RingtoneManager.TYPE_ALARM));

        // again as notification: the row is replaced and the alarm on the old row follows it
        TestMedia.row(media, "_data", "/sdcard/third.mp3", "title", "third");
        MediaStoreHelper.applyDefaultRingtones(app, RingtoneManager.TYPE_NOTIFICATION, path, "tone");
        Uri second = rowOf(media, path);
        assertEquals(other, current(RingtoneManager.TYPE_RINGTONE));
        assertEquals(second, current(RingtoneManager.TYPE_NOTIFICATION));
        // The alarm default was on the first row; once that row is replaced it must follow to the
        // new one, even though this call asked only for the notification.
        assertEquals(second, current(RingtoneManager.TYPE_ALARM));
        assertNotEquals(first, second);
    }
}
