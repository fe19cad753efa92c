/*
 * Exercises RecordActivity with a fake microphone: ShadowAudioRecord's source is replaced before
 * the activity is built, so every AudioRecord read returns synthetic samples. record() presses the
 * record toggle, advances the main looper clock by the given time and presses it again; what
 * follows depends on that length and on the microphone permission. Output lands at
 * StoragePaths.pcmPath and StoragePaths.wavPath, and the long recording must yield a WAV equal to
 * the PCM plus a 44-byte header that CutterActivity then opens. Microphone failure and denied
 * permission are covered by swapping the source or revoking the permission after setup.
 */
package com.free.ringtone.maker.mp3.cutter.record;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import com.free.ringtone.maker.mp3.cutter.record.global.StoragePaths;
import com.free.ringtone.maker.mp3.cutter.record.ui.activity.CutterActivity;
import com.free.ringtone.maker.mp3.cutter.record.ui.activity.RecordActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.time.Duration;

/** Microphone to record.pcm, stop converts to record.wav and opens the cutter; under 1 s resets; no microphone asks. */
@RunWith(RobolectricTestRunner.class)
public class RecordTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private RecordActivity activity;

    @Before
    public void startRecordScreen() {
        // Granted before the activity is built so the record button starts at once; the permission
        // test revokes it afterwards.
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        // a 440 Hz tone delivered at about the real rate of 44.1 kHz
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            // The counter persists across reads so consecutive buffers continue the sine without a
            // phase jump.
            private long sample;

            @Override
            public int readInShortArray(short[] audioData, int offset, int size, boolean isBlocking) {
                for (int i = offset; i < offset + size; i++, sample++) {
                    // sample / 44100 turns the index into seconds, so the wave runs at 440 Hz; for
                    // example sample 100 gives 8000 × sin(2π × 440 × 100 / 44100). Amplitude 8000
                    // stays well inside the short range.
                    audioData[i] = (short) (8000 * Math.sin(2 * Math.PI * 440 * sample / 44100));
                }
                try {
                    // At 44100 samples per second about 44 samples pass per millisecond, so a
                    // 4410-sample read sleeps 100 ms; integer division means reads under 44
                    // samples do not sleep at all.
                    Thread.sleep(size / 44);
                } catch (InterruptedException ignored) {
                }
                return size;
            }
        });
        activity = Robolectric.buildActivity(RecordActivity.class, new Intent(app, RecordActivity.class)).setup().get();
    }

    private TextView record(long millis) {
        activity.findViewById(R.id.btn_record).performClick();
        // idleFor advances the looper's fake clock, which drives the on-screen timer, while the
        // audio reads run in real time, paced by the sleep above.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
        activity.findViewById(R.id.btn_record).performClick();
        return activity.findViewById(R.id.tv_duration);
    }

    @Test
    public void stopWritesMonoWavAndOpensCutter() throws Exception {
        // A 1500 ms recording moves the display off zero, and stopping starts CutterActivity named
        // "Recording" pointing at the WAV path.
        assertNotEquals("00:00.0", record(1500).getText().toString());
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(CutterActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("Recording", next.getStringExtra("MUSIC_NAME"));
        assertEquals(StoragePaths.wavPath, next.getStringExtra("MUSIC_PATH"));

        File pcm = new File(StoragePaths.pcmPath);
        File wav = new File(StoragePaths.wavPath);
        // Conversion runs in the background, so the test polls until the WAV is exactly the PCM
        // length plus the 44-byte header.
        CutterTest.waitFor(() -> pcm.length() > 0 && wav.length() == pcm.length() + 44);
        ByteBuffer header = ByteBuffer.allocate(44).order(ByteOrder.LITTLE_ENDIAN);
        try (RandomAccessFile file = new RandomAccessFile(wav, "r")) {
            file.readFully(header.array());
        }
        // In the standard WAV header, offset 22 holds the channel count, 24 the sample rate and 40
        // the data chunk size, which must equal the raw PCM length.
        assertEquals(1, header.getShort(22));
        assertEquals(44100, header.getInt(24));
        assertEquals(pcm.length(), header.getInt(40));

        // Media info is registered under the Uri-parsed form of the WAV path with a 1500 ms
        // duration, which the cutter must then show as "Duration: 1.5 s".
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, Uri.parse(wav.getPath())),
                new ShadowMediaPlayer.MediaInfo(1500, 0));
        CutterActivity cutter = Robolectric.buildActivity(CutterActivity.class, next).setup().get();
        TextView duration = cutter.findViewById(R.id.tv_duration);
        CutterTest.waitFor(() -> duration.getText().toString().equals("Duration: 1.5 s"));
    }

    @Test
    public void microphoneFailureStillEndsTheWavFile() throws Exception {
        // Every read throws, simulating a microphone that fails as soon as recording starts.
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInShortArray(short[] audioData, int offset, int size, boolean isBlocking) {
                throw new IllegalStateException("microphone lost");
            }
        });
        File wav = new File(StoragePaths.wavPath);
        // Deleted first so the length check cannot pass on a file left by an earlier test.
        wav.delete();
        record(1500);
        // Even with no audio read, the WAV file is still completed as a bare 44-byte header with
        // an empty data part.
        CutterTest.waitFor(() -> wav.length() == 44);
    }

    @Test
    public void underOneSecondShowsTooShortDialogAndResets() {
        // 500 ms is under one second: no cutter is started, a dialog appears instead, and
        // confirming it resets the display to zero.
        assertNotEquals("00:00.0", record(500).getText().toString());
        assertNull(shadowOf(app).getNextStartedActivity());
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        assertEquals("00:00.0", ((TextView) activity.findViewById(R.id.tv_duration)).getText().toString());
    }

    @Test
    public void withoutMicrophoneTapAsksForItAndDoesNotRecord() {
        // Revoked after setup so the activity is already built when the tap happens.
        shadowOf(app).denyPermissions(Manifest.permission.RECORD_AUDIO);
        ToggleButton button = activity.findViewById(R.id.btn_record);
        button.performClick();
        // The toggle stays unchecked; confirming the explanation dialog posts the system
        // permission request, hence the looper idle before reading it back.
        assertFalse(button.isChecked());
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Manifest.permission.RECORD_AUDIO,
                shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
    }
}
