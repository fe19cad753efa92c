/*
 * Downloads promotion images over HTTP, decodes them to bitmaps and stores them as PNG files under
 * the app's data directory. It also answers whether an image already exists, either as a drawable
 * resource or as a saved file. downloadAndSave chains downloadBytes, decoding and saveBitmap in
 * that order. The file name is checked against the target directory before writing and before
 * existence checks, so names that resolve outside it are rejected.
 */
package com;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class PicUtil {

    private static final String TAG = "#sdk-UtilPic#";

    /**
     * Has slashes on both ends so that dataDir + this + fileName forms a full path.
     */
    private static String promoteDir = "/promote_files/";

    static String getPromoteDir(Context context) {
        return context.getApplicationInfo().dataDir + promoteDir;
    }

    static void downloadAndSave(final Context context, final String url,
                                final String promoteDir, final String finalFileName) {
        byte[] data = downloadBytes(context, url);
        if (data == null || data.length == 0) {
            Log.e(TAG, "get bmp is null..");
            return;
        }

        // decodeByteArray returns null for bytes that are not an image. The null bitmap then fails
        // inside saveBitmap's try, which catches it, deletes the file and returns false.
        Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);

        if (PicUtil.saveBitmap(bitmap, promoteDir, finalFileName)) {
            Log.d(TAG, "save bmp done..");
        }
    }

    private static boolean saveBitmap(Bitmap bitmap, String promoteDir, String finalFileName) {
        File file = new File(promoteDir);
        // Creates the directory chain before the canonical check. A mkdirs failure is not checked
        // here and shows up as the file open failing below.
        if (!file.exists()) {
            file.mkdirs();
        }
        if (!isInsideDir(promoteDir, finalFileName)) {
            Log.e(TAG, "invalid file name: " + finalFileName);
            return false;
        }
        // PNG is lossless, so the quality argument has no effect.
        try (FileOutputStream out = new FileOutputStream(promoteDir + finalFileName)) {
            if (bitmap.compress(Bitmap.CompressFormat.PNG, 100, out)) {
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // A failed write leaves no partial file, so a later check downloads the image again.
        new File(promoteDir + finalFileName).delete();
        return false;
    }

    static boolean hasDrawable(Context context, String fileName) {
        if (fileName != null && !"".equals(fileName)) {
            // Looks up the resource by the name before the first dot, e.g. "banner.png" becomes
            // "banner". getIdentifier returns 0 when no such drawable exists.
            String pureName = fileName.split("\\.")[0];
            int drawable = context.getResources().getIdentifier(pureName, "drawable", context.getPackageName());
            if (drawable != 0) {
                return true;
            }
        }
        return false;
    }

    static boolean fileExists(String dir, String fileName) {
        if (!isInsideDir(dir, fileName)) {
            return false;
        }
        return new File(dir + fileName).exists();
    }

    /**
     * Compares canonical paths and requires the target to start with the base plus a separator.
     * For example, name "../a.png" under ".../promote_files/" resolves to the parent directory and
     * fails. A name resolving to the directory itself fails because of the separator. A
     * canonicalisation IOException counts as outside.
     */
    private static boolean isInsideDir(String dir, String fileName) {
        try {
            String base = new File(dir).getCanonicalPath();
            String target = new File(dir + fileName).getCanonicalPath();
            return target.startsWith(base + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Synchronized on the class, so only one download runs at a time. Returns null on a malformed
     * URL or any I/O failure, which downloadAndSave treats as nothing to save.
     */
    private static synchronized byte[] downloadBytes(Context context, String urlString) {
        URL url = null;
        InputStream is = null;
        HttpURLConnection conn = null;
        try {
            url = new URL(urlString);
        } catch (MalformedURLException e) {
            Log.e(TAG, "get url or conn fail..");
            return null;
        }
        try {

            conn = (HttpURLConnection) url.openConnection();
            conn.setDoInput(true);
            conn.setConnectTimeout(2000);
            conn.connect();

            Log.d(TAG, "get url and conn successfully..");
            is = conn.getInputStream();

            int size = conn.getContentLength();

            Log.e(TAG, "get is success.. url = " + urlString);

            // A response without a content length (size -1), such as a chunked one, is read to its
            // end as well.
            ByteArrayOutputStream data = new ByteArrayOutputStream(size > 0 ? size : 512);
            byte[] buffer = new byte[512];
            int readSize = 0;
            while ((readSize = is.read(buffer)) > 0) {
                data.write(buffer, 0, readSize);
            }
            return data.toByteArray();
        } catch (IOException e) {
            Log.e(TAG, "get url or conn fail..");
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    Log.e(TAG, "get url or conn fail..");
                }
            }
        }
        return null;
    }
}
