/*
 * Stands in for the ffmpeg Android library: hands the arguments on to Debian's ffmpeg binary
 * (/usr/bin/ffmpeg, installed by .ci/run).
 */
package nl.bravobit.ffmpeg;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;

public class FFmpeg {
    private static final String BINARY = "ffmpeg";

    private final Handler handler = new Handler(Looper.getMainLooper());

    public static FFmpeg getInstance(Context context) {
        // Each call makes a new FFmpeg and ignores context, where the library hands back one
        // shared instance.
        return new FFmpeg();
    }

    /**
     * True when "ffmpeg -version" runs and exits with status 0.
     */
    public boolean isSupported() {
        try {
            Process process = new ProcessBuilder(BINARY, "-version").redirectErrorStream(true).start();
            process.getOutputStream().close();
            InputStream in = process.getInputStream();
            while (in.read() != -1) {
                // drain the version text
            }
            return process.waitFor() == 0;
        } catch (IOException | InterruptedException e) {
            return false;
        }
    }

    /**
     * Runs ffmpeg with args on a worker thread. Each output line and the result are delivered on
     * the main thread; exit status 0 is success. Stdin is closed, so ffmpeg never waits for an
     * answer.
     */
    public void execute(final String[] args, final ExecuteBinaryResponseHandler callback) {
        callback.onStart();
        new Thread(new Runnable() {
            @Override
            public void run() {
                StringBuilder output = new StringBuilder();
                boolean success;
                try {
                    String[] command = new String[args.length + 1];
                    command[0] = BINARY;
                    System.arraycopy(args, 0, command, 1, args.length);
                    Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
                    process.getOutputStream().close();
                    Reader reader = new InputStreamReader(process.getInputStream(), "UTF-8");
                    StringBuilder line = new StringBuilder();
                    int c;
                    while ((c = reader.read()) != -1) {
                        output.append((char) c);
                        if (c == '\r' || c == '\n') {
                            postLine(callback, line.toString());
                            line.setLength(0);
                        } else {
                            line.append((char) c);
                        }
                    }
                    postLine(callback, line.toString());
                    success = process.waitFor() == 0;
                } catch (IOException | InterruptedException e) {
                    output.append(e);
                    success = false;
                }
                final boolean succeeded = success;
                final String result = output.toString();
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (succeeded) {
                            callback.onSuccess(result);
                        } else {
                            callback.onFailure(result);
                        }
                        callback.onFinish();
                    }
                });
            }
        }).start();
    }

    private void postLine(final ExecuteBinaryResponseHandler callback, final String line) {
        if (line.isEmpty()) {
            return;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                callback.onProgress(line);
            }
        });
    }
}
