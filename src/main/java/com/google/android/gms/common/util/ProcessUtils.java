/*
 * Gets the current process's name by reading /proc/<pid>/cmdline and keeps it in a static field
 * after the first successful read. The pid is taken once, when the class loads.
 */
package com.google.android.gms.common.util;

import android.os.StrictMode;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;

public final class ProcessUtils {
    /**
     * Not synchronized; concurrent first calls may each read the file.
     */
    private static String myProcessName = null;
    private static final int myPid = android.os.Process.myPid();

    /**
     * Caches the name after the first successful read. A null result is not cached, so a failed
     * read is tried again on the next call.
     */
    public static String getMyProcessName() {
        if (myProcessName == null) {
            myProcessName = readProcessName(myPid);
        }
        return myProcessName;
    }

    private static String readProcessName(int pid) {
        String str = null;
        // A pid of zero or below gives null without touching the file system.
        if (pid > 0) {
            BufferedReader bufferedReader = null;
            try {
                // Disk reads are allowed only while the file is opened, and the finally restores
                // the previous policy even if opening throws.
                StrictMode.ThreadPolicy allowThreadDiskReads = StrictMode.allowThreadDiskReads();
                try {
                    // Capacity 25 covers "/proc/" (6), up to 11 digits of an int and "/cmdline"
                    // (8).
                    bufferedReader = new BufferedReader(new FileReader(new StringBuilder(25).append("/proc/").append(pid).append("/cmdline").toString()));
                } finally {
                    StrictMode.setThreadPolicy(allowThreadDiskReads);
                }
                // cmdline separates arguments with NUL bytes; trim drops the trailing ones because
                // it strips every char up to U+0020.
                str = bufferedReader.readLine().trim();
            } catch (IOException e) {
                // an unreadable cmdline leaves the name null
            } finally {
                // Runs after both success and failure, so the reader opened above is always
                // closed.
                IOUtils.closeQuietly(bufferedReader);
            }
        }
        return str;
    }
}
