/*
 * Mutable value for one audio file with public fields set in the constructor; duration is in
 * milliseconds, so a three-minute track holds 180000.
 */
package com;

import android.net.Uri;

/**
 * One audio file from MediaStore: display name, artist, file path, album art uri and duration in
 * ms.
 */
public class RingtoneInfo {
    public String name;
    public String artist;
    public String path;
    public Uri albumArt;
    public long duration;

    public RingtoneInfo(String name, String artist, String path, Uri albumArt, long duration) {
        this.name = name;
        this.artist = artist;
        this.path = path;
        this.albumArt = albumArt;
        this.duration = duration;
    }
}
