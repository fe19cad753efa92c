/*
 * Records mono 16-bit PCM from the microphone at 44100 Hz while drawing its waveform, then hands
 * the result to the cutter screen. The record toggle drives every step. Checking it creates the
 * AudioRecord, starts the wave recorder, and starts a 100 ms timer that advances the elapsed-time
 * label. Unchecking it stops both and calls finishRecording. A recording under one second brings
 * up a dialog that resets the label and waveform.
 */
package com.free.ringtone.maker.mp3.cutter.record.ui.activity;

import android.content.Intent;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.torrofen.wavelibrary.view.WaveSurfaceView;
import com.free.ringtone.maker.mp3.cutter.record.R;
import com.free.ringtone.maker.mp3.cutter.record.global.StoragePaths;
import com.free.ringtone.maker.mp3.cutter.record.view.AppDialogs;
import com.AudioWaveRecorder;
import com.RingtoneUtils;
import com.TimeFormatter;
import com.AnalyticsHelper;
import com.yanzhenjie.permission.AndPermission;

public class RecordActivity extends AppCompatActivity {

    private ToggleButton recordToggle;
    private TextView durationText;

    private AudioWaveRecorder recorder;
    private WaveSurfaceView waveSurface;
    private AudioRecord audioRecord;

    private Runnable timerTask;
    /**
     * Tick length in milliseconds. Each tick adds exactly this much to elapsedMillis, so the shown
     * time counts ticks rather than reading a clock.
     */
    private final int timerInterval = 100;

    private int bufferSize;
    private long elapsedMillis = 0;


    /**
     * The runnable reposts itself on the label's handler, so it keeps running until
     * removeCallbacks is called in onRecord or onDestroy.
     */
    private void initTimer() {
        timerTask = new Runnable() {
            @Override
            public void run() {
                elapsedMillis += timerInterval;
                durationText.setText(TimeFormatter.formatDurationWithTenths(elapsedMillis));
                durationText.postDelayed(this, timerInterval);
            }
        };
    }

    private void initViews() {
        waveSurface = findViewById(R.id.surface_wave);
        recordToggle = findViewById(R.id.btn_record);
        durationText = findViewById(R.id.tv_duration);
        durationText.setText(TimeFormatter.formatDurationWithTenths(elapsedMillis));
    }

    private void resetRecording() {
        AppDialogs.showRecordTooShortDialog(this, new AppDialogs.EmptyCallback() {
            @Override
            public void onConfirm() {
                super.onConfirm();
                elapsedMillis = 0;
                durationText.setText(TimeFormatter.formatDurationWithTenths(elapsedMillis));
                waveSurface.drawWaveform();
            }
        });
    }

    private void initRecorder() {
        // The buffer size is the platform minimum for these settings, and the same value is given
        // to both AudioRecord and the wave recorder.
        bufferSize = AudioRecord.getMinBufferSize(44100, AudioFormat.CHANNEL_IN_MONO,
                AudioFormat.ENCODING_PCM_16BIT);
        audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, 44100,
                AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, bufferSize);
    }

    private void startWriting() {
        recorder = new AudioWaveRecorder();
        // The waveform is drawn from the vertical middle of the surface.
        recorder.startOffset = waveSurface.getHeight() / 2;
        recorder.start(audioRecord, bufferSize, waveSurface, StoragePaths.recordName,
                getExternalFilesDir(null).getAbsolutePath(), null);
    }

    public void finishRecording() {
        // Under 1000 ms, fewer than ten ticks, counts as too short. Stopping after 0.9 s shows the
        // dialog instead of opening the cutter.
        if (elapsedMillis < 1000) {
            resetRecording();
        }
        else {
            // This screen is finished as the cutter opens, so it does not stay on the back stack.
            finish();
            Intent i = new Intent(RecordActivity.this, CutterActivity.class);
            i.putExtra("MUSIC_NAME", getString(R.string.record_wav_name));
            i.putExtra("MUSIC_PATH", StoragePaths.wavPath);
            startActivity(i);
        }
    }

    public void onBtnBackClick(View v) {
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_record);
        initTimer();
        initViews();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // onRecord clears the recorder after stopping it, so only a recording still in progress is
        // stopped here.
        if (recorder != null) {
            recorder.stop();
            recorder = null;
        }
        durationText.removeCallbacks(timerTask);
    }

    @Override
    protected void onPause() {
        AnalyticsHelper.pageEnd(this);
        super.onPause();
    }

    public void onRecord(View v) {
        if (recordToggle.isChecked()) {
            if (AndPermission.hasPermissions(this, android.Manifest.permission.RECORD_AUDIO)) {
                initRecorder();
                startWriting();
                durationText.postDelayed(timerTask, timerInterval);
            }
            else {
                // The toggle is unchecked again, so after permission is granted the next tap
                // starts a fresh recording.
                recordToggle.setChecked(false);
                RingtoneUtils.requestPermissions(this, null,
                        android.Manifest.permission.RECORD_AUDIO);
            }
        }
        else {
            durationText.removeCallbacks(timerTask);
            // The toggle can only be unchecked after a checked tap that had permission, so the
            // recorder exists here.
            recorder.stop();
            recorder = null;
            finishRecording();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        AnalyticsHelper.pageStart(this);
    }
}
