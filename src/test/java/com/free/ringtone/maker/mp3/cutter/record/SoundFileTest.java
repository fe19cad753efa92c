/*
 * Checks SoundFile against audio made by ffmpeg at test time: frame counts against what ffprobe
 * reports, per-frame gain values, headers and trimmed output. encode and packets start external
 * processes, so ffmpeg and ffprobe must be on the PATH; every file goes into the app's external
 * files dir and same-named files are overwritten. The last test covers unreadable input: create
 * throws IOException for 8-bit PCM, and CutterActivity given a text file shows a dialog and
 * finishes once it is confirmed.
 */
package com.free.ringtone.maker.mp3.cutter.record;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.SoundFile;
import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.free.ringtone.maker.mp3.cutter.record.ui.activity.CutterActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** SoundFile: MP3 and WAV frames and gains, trimming, and files it cannot read. */
@RunWith(RobolectricTestRunner.class)
public class SoundFileTest {
    private final File dir = RuntimeEnvironment.getApplication().getExternalFilesDir(null);

    /** Encodes a lavfi source with Debian's ffmpeg. */
    private File encode(String name, String source, String... args) throws Exception {
        File out = new File(dir, name);
        // Mono is forced for every file; the extra arguments go after it, before the output path.
        List<String> cmd = new ArrayList<>(Arrays.asList("ffmpeg", "-y", "-loglevel", "error", "-f", "lavfi", "-i", source, "-ac", "1"));
        cmd.addAll(Arrays.asList(args));
        cmd.add(out.getPath());
        // Output is inherited so ffmpeg's errors show in the test log; any non-zero exit fails the
        // test.
        assertEquals(0, new ProcessBuilder(cmd).inheritIO().start().waitFor());
        return out;
    }

    /** Audio packets ffprobe reads from the file. */
    private static int packets(File file) throws Exception {
        Process probe = new ProcessBuilder("ffprobe", "-v", "error", "-count_packets", "-show_entries",
                "stream=nb_read_packets", "-of", "csv=p=0", file.getPath()).start();
        // csv=p=0 prints a bare number, so any other output on stdout makes parseInt throw.
        return Integer.parseInt(new String(probe.getInputStream().readAllBytes()).trim());
    }

    @Test
    public void mp3FramesMatchTheStreamAndGainFollowsLoudness() throws Exception {
        File loud = encode("loud.mp3", "sine=frequency=440:duration=2", "-ar", "44100", "-b:a", "128k");
        File quiet = encode("quiet.mp3", "sine=frequency=440:duration=2,volume=0.25", "-ar", "44100", "-b:a", "128k");
        File mpeg2 = encode("mpeg2.mp3", "sine=frequency=440:duration=2", "-ar", "22050", "-b:a", "64k");
        SoundFile loudFile = SoundFile.create(loud.getPath(), null);
        SoundFile mpeg2File = SoundFile.create(mpeg2.getPath(), null);
        // At 44.1 kHz an MPEG-1 Layer III frame carries 1152 samples; at 22.05 kHz the MPEG-2
        // frame carries 576.
        assertEquals(packets(loud), loudFile.getFrameCount());
        assertEquals(1152, loudFile.getSamplesPerFrame());
        assertEquals(packets(mpeg2), mpeg2File.getFrameCount());
        assertEquals(576, mpeg2File.getSamplesPerFrame());
        assertEquals(22050, mpeg2File.getSampleRate());
        // 12 dB quieter is 8 global_gain steps of 1.5 dB
        int quietGain = SoundFile.create(quiet.getPath(), null).getSamples()[30];
        // Gain is compared at the same frame of both files, within one step.
        assertEquals(8, loudFile.getSamples()[30] - quietGain, 1);
    }

    @Test
    public void wavFramesHold1024SamplesWithRmsGain() throws Exception {
        SoundFile wav = SoundFile.create(encode("tone.wav", "sine=frequency=440:duration=2", "-ar", "44100", "-c:a", "pcm_s16le").getPath(), null);
        // 2 s at 44100 Hz is 88200 samples, and 88200 / 1024 ≈ 86.1, so 87 frames means the
        // partial last frame is counted.
        assertEquals(87, wav.getFrameCount());
        assertEquals(1024, wav.getSamplesPerFrame());
        assertEquals(44100, wav.getSampleRate());
        // ffmpeg's sine peaks at 4095, so its root mean square is near 4095 / sqrt(2)
        assertEquals(2896, wav.getSamples()[10], 40);
    }

    @Test
    public void trimWritesTheChosenFramesInTheSourceFormat() throws Exception {
        File wav = encode("tone.wav", "sine=frequency=440:duration=2", "-ar", "44100", "-c:a", "pcm_s16le");
        // At 1024 samples per frame, 0.5 s is about frame 21.5 and 1.5 s about 64.6; the checks
        // below expect frames 22 up to 65.
        SoundFile.trim(SoundFile.create(wav.getPath(), null), 0.5, 1.5, dir.getPath(), "cut.wav");
        File cutWav = new File(dir, "cut.wav");
        ByteBuffer header = ByteBuffer.wrap(Files.readAllBytes(cutWav.toPath())).order(ByteOrder.LITTLE_ENDIAN);
        // frames 22 up to 65, 2048 bytes each
        assertEquals(43 * 2048, header.getInt(40));
        // The RIFF size at offset 4 counts everything after its own eight bytes, so it is the file
        // length minus 8.
        assertEquals(cutWav.length() - 8, header.getInt(4));
        assertEquals(1, header.getShort(22));
        assertEquals(44100, header.getInt(24));
        assertEquals(43, SoundFile.create(cutWav.getPath(), null).getFrameCount());

        File mp3 = encode("tone.mp3", "sine=frequency=440:duration=2", "-ar", "44100", "-b:a", "128k");
        SoundFile.trim(SoundFile.create(mp3.getPath(), null), 0.5, 1.5, dir.getPath(), "cut.mp3");
        File cutMp3 = new File(dir, "cut.mp3");
        try (RandomAccessFile file = new RandomAccessFile(cutMp3, "r")) {
            // 0xFFFB is an MPEG-1 Layer III frame sync without CRC, so the cut file starts
            // directly on a frame with nothing before it.
            assertEquals(0xFFFB, file.readUnsignedShort());
        }
        // frames 19 up to 57
        assertEquals(38, packets(cutMp3));
    }

    @Test
    public void unreadableFileShowsParseFailedDialogAndClosesCutter() throws Exception {
        // Unsigned 8-bit PCM must be rejected with IOException.
        File eightBit = encode("u8.wav", "sine=frequency=440:duration=1", "-c:a", "pcm_u8");
        assertThrows(IOException.class, () -> SoundFile.create(eightBit.getPath(), null));
        File text = new File(dir, "notes.mp3");
        // A text file with an .mp3 name reaches the parser through the cutter.
        Files.write(text.toPath(), "not audio".getBytes());

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CutterActivity.class)
                .putExtra("MUSIC_NAME", "notes.mp3").putExtra("MUSIC_PATH", text.getPath());
        CutterActivity activity = Robolectric.buildActivity(CutterActivity.class, intent).setup().get();
        // The parse failure is reported after loading, so the test polls until a MaterialDialog
        // appears.
        CutterTest.waitFor(() -> ShadowDialog.getLatestDialog() instanceof MaterialDialog);
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }
}
