/*
 * Loads the promotion config once per process and caches it in a static field. Stored online JSON
 * is preferred; when it is absent, the bundled asset is read, XOR-unmasked with the MD5 hex of the
 * cipher key, and then parsed with Gson. setAssetName must be called before the first asset read,
 * because the asset name starts empty. The class also checks for installed packages and for an
 * active network, which the promotion lookup needs before choosing an item.
 */
package com;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.google.gson.Gson;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;

public class ConfigLoader {

    private static final String TAG = "#sdk-UtilBasic#";

    private static String assetName = "";

    /**
     * Holds the first successful parse and is never cleared here. A later change to the stored
     * JSON is not seen while this process keeps the cached value.
     */
    private static PromoteConfig config;

    static PromoteConfig loadConfig(Context context) {
        if (config != null) {
            return config;
        } else {
            String json = PromoteStore.getWholeOnline(context);

            Log.d(TAG, "get config at pref..");

            // Null or empty stored JSON falls back to the bundled asset.
            if (json == null || "".equals(json)) {
                json = readAssetConfig(context);

                Log.e(TAG, "get config at asset..");
            } else {
                Log.d(TAG, "get config from fireBase..");
            }

            try {
                // Gson returns null for null input, so when both sources are missing the cache
                // stays null and the next call tries the whole load again.
                config = new Gson().fromJson(json, PromoteConfig.class);
            } catch (Exception e) {
                Log.e(TAG, "Urgent!! The format of Gson is incorrect!!");
                // A parse failure also leaves the cache null, so every later call retries the
                // load.
                return null;
            }

            return config;
        }
    }


    /**
     * Produces the digest as lowercase hex, two characters per byte, which gives 32 characters for
     * MD5.
     */
    private static String getMd5Hex() {
        String cypherKey = AdHost.getCipherKey();

        String resultMd5 = "";
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            md.update(cypherKey.getBytes("UTF-8"));
            byte[] byteData = md.digest();
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < byteData.length; i++) {
                // Masking with 0xff turns the signed byte into 0..255. Single-digit values get a
                // leading zero, e.g. byte 0x0A becomes "0a", so every byte yields exactly two
                // characters.
                String str = Integer.toHexString(byteData[i] & 0xff);
                if (str.length() == 1) sb.append("0");
                sb.append(str);
            }
            resultMd5 = sb.toString();
        } catch (NoSuchAlgorithmException | UnsupportedEncodingException e) {
        }
        return resultMd5;
    }

    /**
     * XORs each character with the key character at the same position modulo the key length. With
     * a 32-character key, data character 33 reuses key character 0. Applying it twice with the
     * same key restores the input.
     */
    private static String xorString(String data, String cypherKey) {
        char[] dataChar = data.toCharArray();
        char[] cypherKeyChar = cypherKey.toCharArray();
        for (int i = 0, j = 0; i < dataChar.length; i++) {
            dataChar[i] = (char) (dataChar[i] ^ cypherKeyChar[j]);
            j++;
            if (j == cypherKeyChar.length) {
                j = 0;
            }
        }
        return String.valueOf(dataChar);
    }


    static void setAssetName(String assetName) {
        ConfigLoader.assetName = assetName;
    }

    /**
     * Lists every installed package and checks membership. The lookup code calls this once per
     * candidate item.
     */
    static boolean isPackageInstalled(Context context, String pkg) {
        PackageManager pm = context.getPackageManager();
        List<PackageInfo> packages = pm.getInstalledPackages(0);

        List<String> pkgList = new ArrayList<String>();

        if (packages != null) {
            for (int i = 0; i < packages.size(); i++) {
                pkgList.add(packages.get(i).packageName);
            }
        }

        if (pkgList.contains(pkg)) {
            return true;
        }
        return false;
    }

    // The asset config is XOR-masked with the MD5 hex of the cipher key.
    static String readAssetConfig(Context context) {
        // readAssetText returns an empty string on I/O failure, which this treats as missing and
        // turns into null.
        String s = readAssetText(context);
        if (s != null && !"".equals(s)) {
            return xorString(s, ConfigLoader.getMd5Hex());
        } else {
            Log.e(TAG, "get config at asset is null..");
        }
        return null;
    }

    static boolean isNetworkAvailable(Context ctx) {
        if (ctx != null) {
            ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = cm.getActiveNetworkInfo();
            if (info != null) {
                return info.isAvailable();
            }
        }
        return false;
    }

    /**
     * Reads the whole asset into memory in 1 KB chunks and decodes it as UTF-8. Any IOException
     * yields an empty string instead.
     */
    private static String readAssetText(Context context) {
        ByteArrayOutputStream os = new ByteArrayOutputStream();
        InputStream is = null;
        byte[] buffer = new byte[1024];
        int count;
        try {
            is = context.getAssets().open(assetName);
            while ((count = is.read(buffer)) != -1) {
                os.write(buffer, 0, count);
            }
            return os.toString("UTF-8");

        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Closing in finally releases the asset stream even when reading fails partway.
            try {
                os.close();
                if (is != null) {
                    is.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return "";
    }
}
