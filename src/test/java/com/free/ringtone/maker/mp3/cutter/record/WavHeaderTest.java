/*
 * Writes 3000 bytes of raw PCM to a temporary file, runs PcmToWavConverter on it and reads the
 * result back. It checks each field of the 44-byte RIFF header at its fixed offset, then checks
 * that the samples follow unchanged.
 */
package com.free.ringtone.maker.mp3.cutter.record;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.PcmToWavConverter;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.Arrays;

/** WavHeader as the recorder's PcmToWavConverter writes it: 44.1 kHz mono 16-bit, little-endian. */
@RunWith(RobolectricTestRunner.class)
public class WavHeaderTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void converterPrependsRiffHeaderToThePcm() throws Exception {
        // A nonzero fill value shows whether the body is copied rather than zeroed.
        byte[] pcm = new byte[3000];
        Arrays.fill(pcm, (byte) 7);
        File in = folder.newFile("record.pcm");
        File out = new File(folder.getRoot(), "record.wav");
        Files.write(in.toPath(), pcm);
        new PcmToWavConverter().convertToWav(in.getPath(), out.getPath());

        byte[] wav = Files.readAllBytes(out.toPath());
        ByteBuffer header = ByteBuffer.wrap(wav).order(ByteOrder.LITTLE_ENDIAN);
        assertEquals("RIFF", new String(wav, 0, 4));
        // The RIFF size counts everything after its own field: 36 header bytes plus 3000 data
        // bytes.
        assertEquals(3036, header.getInt(4));
        assertEquals("WAVEfmt ", new String(wav, 8, 8));
        // 16 is the fmt chunk's length for PCM; the 1 at offset 20 is the PCM format code and the
        // 1 at offset 22 is one channel.
        assertEquals(16, header.getInt(16));
        assertEquals(1, header.getShort(20));
        assertEquals(1, header.getShort(22));
        assertEquals(44100, header.getInt(24));
        // Byte rate is 44100 samples/s × 1 channel × 2 bytes = 88200.
        assertEquals(88200, header.getInt(28));
        // Block align is 1 channel × 2 bytes, followed by 16 bits per sample.
        assertEquals(2, header.getShort(32));
        assertEquals(16, header.getShort(34));
        assertEquals("data", new String(wav, 36, 4));
        assertEquals(3000, header.getInt(40));
        // The PCM follows the 44-byte header byte for byte.
        assertArrayEquals(pcm, Arrays.copyOfRange(wav, 44, wav.length));
    }
}
