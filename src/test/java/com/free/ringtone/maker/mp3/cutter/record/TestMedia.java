/*
 * Supplies test media in two ways: tone() runs the ffmpeg command line to write a sine-wave file,
 * and serve(), table() and row() set up a SQLite-backed ContentProvider for the given authorities.
 * All providers share one static in-memory database, which serve() replaces; table() and row()
 * then create tables and rows in it, named from a uri's authority and path by name(). The Provider
 * maps each incoming uri to the same table name and treats a trailing numeric segment as an _id
 * filter, so code reading content uris sees the rows the test wrote. serve() must run before
 * table() or row(), or db is null.
 */
package com.free.ringtone.maker.mp3.cutter.record;

import static org.junit.Assert.assertEquals;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import org.robolectric.Robolectric;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Test data: tones made with Debian's ffmpeg, and a content provider backed by SQLite that plays
 * the device's MediaStore and Contacts with the rows a test inserts.
 */
public final class TestMedia {

    private TestMedia() {
    }

    /** A 440 Hz mono tone; the extension picks the format: .mp3 at kbps, else 16-bit WAV. */
    public static File tone(File out, double seconds, int kbps) throws Exception {
        // getParentFile() is null for a bare file name, which would throw here.
        out.getParentFile().mkdirs();
        // -y overwrites an existing file; the lavfi sine source makes a 440 Hz tone of the given
        // length, and -ac 1 with -ar 44100 makes it mono at 44.1 kHz.
        List<String> cmd = new ArrayList<>(Arrays.asList("ffmpeg", "-y", "-loglevel", "error",
                "-f", "lavfi", "-i", "sine=frequency=440:duration=" + seconds, "-ac", "1", "-ar", "44100"));
        // Only .mp3 uses kbps, as a bitrate: 128 gives "-b:a 128k". Any other name gets 16-bit PCM
        // and kbps is ignored; ffmpeg picks the container from the extension.
        cmd.addAll(out.getName().endsWith(".mp3") ? Arrays.asList("-b:a", kbps + "k")
                : Arrays.asList("-c:a", "pcm_s16le"));
        cmd.add(out.getPath());
        // inheritIO shows ffmpeg's errors in the test output; a nonzero exit fails the test, and
        // start() throws if ffmpeg cannot be run.
        assertEquals(0, new ProcessBuilder(cmd).inheritIO().start().waitFor());
        return out;
    }

    /** Registers the provider, with no tables yet, for authorities ("media", "com.android.contacts"). */
    public static void serve(String... authorities) {
        // create(null) makes an in-memory database that exists only while it is open.
        Provider.db = SQLiteDatabase.create(null);
        for (String authority : authorities) {
            Robolectric.setupContentProvider(Provider.class, authority);
        }
    }

    /**
     * Creates the table behind a content uri (its authority and path); a query on uri/ID reads
     * the row with that _id.
     */
    public static void table(Uri uri, String... columns) {
        // IF NOT EXISTS keeps an existing table as it is, ignoring new columns; _id INTEGER
        // PRIMARY KEY makes SQLite assign row ids starting at 1.
        Provider.db.execSQL("CREATE TABLE IF NOT EXISTS " + name(uri)
                + " (_id INTEGER PRIMARY KEY, " + String.join(", ", columns) + ")");
    }

    /** Inserts a row given as column, value pairs and returns its uri. */
    public static Uri row(Uri uri, Object... pairs) {
        ContentValues values = new ContentValues();
        for (int i = 0; i < pairs.length; i += 2) {
            // Values are stored as strings, with null kept as null, and column affinity turns
            // numeric strings back into numbers; pairs must be of even length with String keys, or
            // this throws.
            values.put((String) pairs[i], pairs[i + 1] == null ? null : String.valueOf(pairs[i + 1]));
        }
        // insert returns the new row id, or -1 on failure, which then ends the returned uri.
        return ContentUris.withAppendedId(uri, Provider.db.insert(name(uri), null, values));
    }

    private static String name(Uri uri) {
        return (uri.getAuthority() + uri.getPath()).replaceAll("[^A-Za-z0-9]", "_");
    }

    public static class Provider extends ContentProvider {
        static SQLiteDatabase db;

        /**
         * Fills out with the table name and the selection and returns the arguments to bind. For a
         * uri ending in digits, such as .../audio/media/5 with selection title=? and args [Bells],
         * the table is media_internal_audio_media, the selection (title=?) AND _id=? and the args
         * [Bells, 5]; the id goes last so it binds to the final placeholder.
         */
        private static String[] where(Uri uri, String selection, String[] args, List<String> out) {
            String last = uri.getLastPathSegment();
            if (last != null && last.matches("\\d+")) {
                // Strips the trailing /5 before naming, so a row uri maps to its table's name.
                out.add(name(uri.buildUpon().path(uri.getPath().replaceAll("/\\d+$", "")).build()));
                List<String> all = new ArrayList<>(Arrays.asList(args == null ? new String[0] : args));
                all.add(last);
                out.add((selection == null ? "" : "(" + selection + ") AND ") + "_id=?");
                return all.toArray(new String[0]);
            }
            out.add(name(uri));
            out.add(selection);
            return args;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            List<String> t = new ArrayList<>();
            args = where(uri, selection, args, t);
            // No grouping is used; projection and sortOrder pass straight to SQLite.
            return db.query(t.get(0), projection, t.get(1), args, null, null, sortOrder);
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // Unlike query, insert does not strip a trailing id: the uri's whole path names the
            // table.
            return ContentUris.withAppendedId(uri, db.insert(name(uri), null, values));
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            List<String> t = new ArrayList<>();
            args = where(uri, selection, args, t);
            return db.delete(t.get(0), t.get(1), args);
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            List<String> t = new ArrayList<>();
            args = where(uri, selection, args, t);
            return db.update(t.get(0), values, t.get(1), args);
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }
    }
}
