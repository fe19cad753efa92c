/*
 * Contract for audio split into frames: each frame lasts getSamplesPerFrame divided by
 * getSampleRate seconds and has one gain.
 */
package com;

/**
 * Audio split into frames of equal length, with one gain value per frame. The waveform views draw
 * from it.
 */
public interface AudioFile {

    int getFrameCount();

    /**
     * One gain per frame.
     */
    int[] getSamples();

    int getSampleRate();

    int getSamplesPerFrame();
}
