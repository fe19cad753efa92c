/*
 * Writes nine public fields as the standard 44-byte PCM WAV header (the RIFF header, the fmt
 * chunk, then the data chunk header), and the audio bytes are written after it separately. The
 * fields are written as given, so the caller keeps them consistent, for example avgBytesPerSec
 * equal to blockAlign times samplesPerSec.
 */
package com;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * The 44-byte header of a RIFF/WAVE file holding PCM data. The caller fills in the fields.
 */
public class WavHeader {
    public int fileLength;
    public int fmtHeaderLength;
    public short formatTag;
    public short channels;
    public int samplesPerSec;
    public int avgBytesPerSec;
    public short blockAlign;
    public short bitsPerSample;
    public int dataLength;

    /**
     * All numbers are little-endian.
     */
    public byte[] getHeader() {
        // 12 bytes for RIFF, 24 for the fmt chunk with fmtHeaderLength 16, and 8 for the data
        // header fill exactly 44.
        ByteBuffer buffer = ByteBuffer.allocate(44).order(ByteOrder.LITTLE_ENDIAN);
        buffer.put(new byte[]{'R', 'I', 'F', 'F'}).putInt(fileLength);
        buffer.put(new byte[]{'W', 'A', 'V', 'E', 'f', 'm', 't', ' '}).putInt(fmtHeaderLength);
        buffer.putShort(formatTag).putShort(channels).putInt(samplesPerSec).putInt(avgBytesPerSec);
        buffer.putShort(blockAlign).putShort(bitsPerSample);
        buffer.put(new byte[]{'d', 'a', 't', 'a'}).putInt(dataLength);
        return buffer.array();
    }
}
