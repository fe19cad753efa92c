/*
 * Stands in for the ffmpeg Android library's callback: FFmpeg, which hands on to Debian's
 * ffmpeg binary (/usr/bin/ffmpeg, installed by .ci/run), calls it on the main thread.
 */
package nl.bravobit.ffmpeg;

/**
 * This stub makes it an interface, so every method must be written, where the library's class
 * gives empty defaults.
 */
public interface ExecuteBinaryResponseHandler {

    void onStart();

    /**
     * One line of ffmpeg's output; progress lines end with '\r' and come one by one too.
     */
    void onProgress(String line);

    void onSuccess(String output);

    void onFailure(String output);

    void onFinish();
}
