/*
 * Wraps a raw PCM file in a WAV header. The input is read once to count its bytes, the header is
 * built from that count, and the input is read again and copied after the header.
 */
package com;

import java.io.FileInputStream;
import java.io.FileOutputStream;

public class PcmToWavConverter {

    public void convertToWav(String fileIn, String fileOut) throws Exception {
        // Reading PCM sound file

        FileInputStream fin = new FileInputStream(fileIn);
        FileOutputStream fout = new FileOutputStream(fileOut);
        byte[] data = new byte[1024000];
        int size = fin.read(data);
        // Calculate WAV filesize header data
        int pcmSize = 0;
        while (size != -1) {
            pcmSize += size;
            size = fin.read(data);
        }
        fin.close();
        WavHeader wavHeader = new WavHeader();
        // The size field leaves out the first 8 bytes of the 44-byte header, so it is pcmSize +
        // 36.
        wavHeader.fileLength = pcmSize + (44 - 8);
        wavHeader.fmtHeaderLength = 16;
        wavHeader.bitsPerSample = 16;
        wavHeader.channels = 1;
        wavHeader.formatTag = 1;
        wavHeader.samplesPerSec = 44100;//采样
        // The format is fixed at mono, 16-bit, 44100 Hz, so blockAlign = 1 * 16 / 8 = 2 and
        // avgBytesPerSec = 2 * 44100 = 88200.
        wavHeader.blockAlign = (short) (wavHeader.channels * wavHeader.bitsPerSample / 8);
        wavHeader.avgBytesPerSec = wavHeader.blockAlign * wavHeader.samplesPerSec;
        wavHeader.dataLength = pcmSize;
        // Write PCM data into WAV file
        byte[] headerData = wavHeader.getHeader();
        assert headerData.length == 44;
        fout.write(headerData, 0, headerData.length);
        fin = new FileInputStream(fileIn);
        size = fin.read(data);
        while (size != -1) {
            fout.write(data, 0, size);
            size = fin.read(data);
        }
        fin.close();
        fout.close();
    }
}
