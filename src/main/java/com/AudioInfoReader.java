/*
 * Finds the first valid MPEG audio frame header after any ID3v2 tag and packs its bitrate and
 * sample rate into one int. Only the first 16 KB after the tag are searched. The first header that
 * passes the validity checks decides the outcome: if it is not MPEG-1 Layer III, an exception is
 * thrown rather than the scan moving on.
 */
package com;

import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * Reads the stream format of an MP3 from its first MPEG audio frame header.
 */
public class AudioInfoReader {
    private final String path;

    public AudioInfoReader(String path) {
        this.path = path;
    }

    /**
     * Returns the bitrate and sample rate as one number, kbps * 100000 + Hz: 128 kbps at 44100 Hz
     * gives 12844100. Files that can be joined without re-encoding give equal numbers.
     */
    public int readFormat() throws IOException, InvalidAudioException, UnsupportedFormatException {
        byte[] data;
        int length;
        try (RandomAccessFile file = new RandomAccessFile(path, "r")) {
            data = new byte[16 * 1024];
            // Ten bytes are enough for id3v2Size to find where the audio starts.
            file.read(data, 0, 10);
            file.seek(SoundFile.id3v2Size(data));
            length = file.read(data);
        }
        // Every byte position is tried as the start of a big-endian 32-bit header, so the last
        // candidate starts 4 bytes before the end of what was read.
        for (int i = 0; i + 4 <= length; i++) {
            int header = SoundFile.readInt(data, i);
            // sync bits set, version and layer not reserved, bitrate and sample rate indexes valid
            if ((header >>> 21) != 0x7FF || ((header >>> 19) & 3) == 1 || ((header >>> 17) & 3) == 0
                    || ((header >>> 12) & 15) == 15 || ((header >>> 10) & 3) == 3) {
                continue;
            }
            // A version of 3 means MPEG-1, and a layer of 1 means Layer III.
            if (((header >>> 19) & 3) != 3 || ((header >>> 17) & 3) != 1) {
                throw new UnsupportedFormatException("not MPEG-1 Layer III: " + path);
            }
            return MediaStoreHelper.BITRATE_TABLE[(header >>> 12) & 15] * 100000
                    + MediaStoreHelper.SAMPLE_RATE_TABLE[(header >>> 10) & 3];
        }
        throw new InvalidAudioException("no MPEG audio frame: " + path);
    }
}
