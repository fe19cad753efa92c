/*
 * Checks AudioInfoReader.readFormat on three small files built in a temporary folder: a generated
 * MP3 whose frames follow a leading tag, bytes with no usable frame, and a recognised frame of a
 * layer the reader does not handle. The two failures are told apart by exception type,
 * InvalidAudioException versus UnsupportedFormatException.
 */
package com.free.ringtone.maker.mp3.cutter.record;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import com.AudioInfoReader;
import com.InvalidAudioException;
import com.UnsupportedFormatException;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.nio.file.Files;

/** AudioInfoReader: the format MergerActivity compares before a stream-copy merge. */
public class AudioInfoReaderTest {

    /**
     * TemporaryFolder gives each test a fresh directory that is deleted afterwards, so file names
     * can repeat across tests.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void readsBitrateAndSampleRateOfTheFirstFramePastTheId3Tag() throws Exception {
        File mp3 = TestMedia.tone(folder.newFile("tone.mp3"), 1, 64);
        // A first byte of 'I' confirms the file opens with an ID3 tag, so a frame is only found if
        // the reader skips past the tag.
        assertEquals('I', Files.readAllBytes(mp3.toPath())[0]);
        // readFormat packs bitrate in kbps times 100000 plus the sample rate: 64 kbps at 44100 Hz
        // gives 6444100.
        assertEquals(64 * 100000 + 44100, new AudioInfoReader(mp3.getPath()).readFormat());
    }

    @Test
    public void fileWithoutAnMpegFrameIsInvalid() throws Exception {
        File text = folder.newFile("text.mp3");
        // a sync word whose version is the reserved one is not a frame
        Files.write(text.toPath(), new byte[]{'t', 'e', 'x', 't', (byte) 0xFF, (byte) 0xEB, (byte) 0x90, 0});
        assertThrows(InvalidAudioException.class, () -> new AudioInfoReader(text.getPath()).readFormat());
    }

    @Test
    public void layerTwoFrameIsUnsupported() throws Exception {
        File mp2 = folder.newFile("tone.mp2");
        // sync, MPEG-1, Layer II, no CRC; 128 kbps, 44100 Hz
        Files.write(mp2.toPath(), new byte[]{0, (byte) 0xFF, (byte) 0xFD, (byte) 0x90, 0x00, 0, 0});
        assertThrows(UnsupportedFormatException.class, () -> new AudioInfoReader(mp2.getPath()).readFormat());
    }
}
