/*
 * Shared static paths: defaultRingtoneUri is read once at class load, and the other fields stay
 * null until MyApplication.onCreate sets them.
 */
package com.free.ringtone.maker.mp3.cutter.record.global;

import android.media.RingtoneManager;

public class StoragePaths {

    public static final String defaultRingtoneUri;
    public static String rootDir;
    public static String txtDir;
    public static String recordName;
    public static String pcmPath;
    public static String wavPath;

    static {
        defaultRingtoneUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE).toString();
    }
}
