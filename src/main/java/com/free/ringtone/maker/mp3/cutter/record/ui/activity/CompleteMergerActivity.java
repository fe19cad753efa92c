/*
 * Shows a finished merged audio file with its waveform and lets the user play it. onCreate starts
 * AudioLoadTask, which decodes the inherited audioFile with SoundFile off the main thread, feeds
 * both waveform views and creates a MediaPlayer. The play toggle starts and stops a runnable that
 * moves the waveform's playback marker every 100 ms. A tap on the waveform seeks there and plays.
 * The player stays null until loading succeeds, so each use of it checks for null first.
 */
package com.free.ringtone.maker.mp3.cutter.record.ui.activity;

import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ToggleButton;

import com.free.ringtone.maker.mp3.cutter.record.R;
import com.free.ringtone.maker.mp3.cutter.record.view.AppDialogs;
import com.free.ringtone.maker.mp3.cutter.record.view.LoadingLayout;
import com.github.solbedex.waveform.SimpleWaveformBackgroundView;
import com.github.solbedex.waveform.SimpleWaveformForegroundView;
import com.SoundFile;
import com.AnalyticsHelper;

import java.io.IOException;

public class CompleteMergerActivity extends AudioFileActivity {

    private SimpleWaveformBackgroundView backgroundWaveView;
    private SimpleWaveformForegroundView foregroundWaveView;
    private ToggleButton playButton;
    private LoadingLayout loadingLayout;
    private AudioLoadTask loadTask;
    private MediaPlayer mediaPlayer;
    private Handler handler = new Handler();
    /**
     * Reposts itself until removeCallbacks runs, which happens when the toggle is unchecked and in
     * onDestroy.
     */
    private Runnable progressUpdater = new Runnable() {
        @Override
        public void run() {
            updatePlaybackPosition();
            handler.postDelayed(this, 100);
        }
    };

    private void setupWaveViews() {
        backgroundWaveView = findViewById(R.id.wave_view_bg);
        foregroundWaveView = findViewById(R.id.wave_view_fg);
        foregroundWaveView.setWaveformListener(new SimpleWaveformForegroundView.WaveformListener() {
            @Override
            public void onSelectionChanged(float start, float end) {
            }

            @Override
            public void onClick(int targetTime) {
                if (mediaPlayer == null) {
                    return;
                }
                mediaPlayer.seekTo(targetTime);
                mediaPlayer.start();
                playButton.setChecked(true);
            }
        });
    }

    /**
     * onDestroy releases the player without clearing the field, so the isDestroyed check keeps a
     * late call from reading a released player.
     */
    private synchronized void updatePlaybackPosition() {
        if (mediaPlayer == null || isDestroyed())
            return;
        int currentTime = mediaPlayer.getCurrentPosition();
        foregroundWaveView.setPlaybackPosition(currentTime);
    }

    private void showLoadError() {
        AppDialogs.showParseFailedDialog(this, new AppDialogs.EmptyCallback() {
            @Override
            public void onConfirm() {
                super.onConfirm();
                //无法读取此音频文件
                finish();
            }
        });
    }

    @Override
    int getLayoutId() {
        return R.layout.activity_complete_merger;
    }

    @Override
    void setupButtons() {
        super.setupButtons();
        playButton = findViewById(R.id.btn_play);
        // This listener only starts or stops marker updates; playback itself is driven by onClick,
        // the waveform tap and the completion listener.
        playButton.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked) {
                handler.post(progressUpdater);
            } else {
                handler.removeCallbacks(progressUpdater);
            }
        });
        loadingLayout = findViewById(R.id.layout_loading);
        loadingLayout.show();
    }

    @Override
    void deleteAudio() {
        super.deleteAudio();
        if (mediaPlayer != null) {
            mediaPlayer.pause();
        }
        // Unchecking the toggle also stops the marker updates through the change listener.
        playButton.setChecked(false);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.btn_play:
                // Until the player exists there is nothing to play, so the toggle goes back off.
                if (mediaPlayer == null) {
                    playButton.setChecked(false);
                } else if (playButton.isChecked()) {
                    mediaPlayer.start();
                } else {
                    mediaPlayer.pause();
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupWaveViews();

        loadTask = new AudioLoadTask();
        loadTask.execute(audioFile.getAbsolutePath());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
        }
        handler.removeCallbacks(progressUpdater);
        // A cancelled AsyncTask does not deliver onPostExecute, so no player is created for a
        // destroyed screen.
        loadTask.cancel(true);
    }

    @Override
    protected void onPause() {
        AnalyticsHelper.onPause(this);
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        AnalyticsHelper.onResume(this);
    }

    private class AudioLoadTask extends AsyncTask<String, Void, SoundFile> {

        /**
         * Runs on the worker thread; an IOException is logged and becomes null, which
         * onAudioLoaded treats as a failed load.
         */
        protected SoundFile loadAudio(String... params) {
            SoundFile result = null;
            try {
                result = SoundFile.create(params[0], null);
            } catch (IOException e) {
                e.printStackTrace();
            }
            return result;
        }

        protected void onAudioLoaded(SoundFile result) {
            super.onPostExecute(result);
            loadingLayout.hide();
            if (result == null) {
                showLoadError();
                return;
            }
            backgroundWaveView.setAudioFile(result);
            foregroundWaveView.setAudioFile(result);
            // MediaPlayer.create returns null when the file cannot be prepared, which also ends in
            // the error dialog.
            mediaPlayer = MediaPlayer.create(CompleteMergerActivity.this, Uri.fromFile(audioFile));
            if (mediaPlayer == null) {
                showLoadError();
                return;
            }
            // When playback ends the toggle is unchecked, which stops the 100 ms updates.
            mediaPlayer.setOnCompletionListener((mp) -> playButton.setChecked(false));
            // Places the marker at the player's starting position before any playback.
            updatePlaybackPosition();
        }

        @Override
        protected SoundFile doInBackground(String... params) {
            return loadAudio(params);
        }

        @Override
        protected void onPostExecute(SoundFile result) {
            onAudioLoaded(result);
        }
    }
}
