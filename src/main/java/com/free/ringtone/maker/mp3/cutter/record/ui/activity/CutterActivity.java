/*
 * Loads an audio file in the background into a SoundFile for the two waveform views, and into a
 * MediaPlayer for preview. The user then picks a start and end, in milliseconds, with the range
 * seek bar, the waveform or the one-second step buttons. While the play toggle is checked, a
 * Handler polls updatePlayPosition every 100 ms, and playback pauses at the selection end. Saving
 * asks for storage permission and then a file name, and runs SaveTask while the rate dialog or
 * interstitial is up. onDestroy releases the player, cancels loading and deletes the files at
 * StoragePaths.pcmPath and wavPath.
 */
package com.free.ringtone.maker.mp3.cutter.record.ui.activity;

import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.crystal.crystalrangeseekbar.widgets.CrystalRangeSeekbar;
import com.free.ringtone.maker.mp3.cutter.record.R;
import com.free.ringtone.maker.mp3.cutter.record.global.StoragePaths;
import com.free.ringtone.maker.mp3.cutter.record.view.AppDialogs;
import com.free.ringtone.maker.mp3.cutter.record.view.LoadingLayout;
import com.github.solbedex.waveform.SimpleWaveformBackgroundView;
import com.github.solbedex.waveform.SimpleWaveformForegroundView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.RingtoneUtils;
import com.ScaleOnTouchListener;
import com.TimeFormatter;
import com.SoundFile;
import com.AnalyticsHelper;
import com.AnalyticsUtil;
import com.lanmetor.RateManager;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.Permission;

import java.io.File;
import java.io.IOException;
import java.util.Locale;

/**
 * Trim screen for the file at MUSIC_PATH. A save leaves this screen only when two things are both
 * done: the trim has finished (isTrimDone) and the rate dialog or interstitial has been dismissed
 * (isAdClose). finishIfDone checks for both.
 */
public class CutterActivity extends AppCompatActivity implements MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener, View.OnClickListener {
    private SimpleWaveformBackgroundView waveformBg;
    private SimpleWaveformForegroundView waveformFg;
    private CrystalRangeSeekbar seekBar;
    private TextView startTextView, endTextView, durationTextView;
    private ToggleButton playButton;
    private LoadingLayout loadingLayout;
    private InterstitialAd interstitialAd;
    private AdView adView;

    /**
     * musicName and musicPath come from the intent extras. fileName is set by the save dialog,
     * read by SaveTask on its worker thread, and passed on to the result screen.
     */
    private String musicName, musicPath, fileName;
    /**
     * Assigned by LoadTask on its worker thread and read by SaveTask when trimming; it stays null
     * if decoding threw.
     */
    private SoundFile soundFile;
    /**
     * isSavingSuccess holds the trim outcome for openResultScreen. isTrimDone and isAdClose are
     * cleared together by finishIfDone and by onDestroy.
     */
    private boolean isSavingSuccess, isTrimDone, isAdClose;

    private LoadTask loadTask;

    private MediaPlayer player;
    /**
     * False after playback reaches the selection end or completes, so the next play starts from
     * the selection start instead of the stopped position.
     */
    private boolean continueFromPosition = true;
    private Handler playHandler = new Handler();
    /**
     * Reposts itself every 100 ms until removeCallbacks runs, which happens when the play toggle
     * is unchecked or in onDestroy.
     */
    private Runnable progressUpdater = new Runnable() {
        @Override
        public void run() {
            updatePlayPosition();
            playHandler.postDelayed(this, 100);
        }
    };

    private void initWaveform() {
        waveformBg = findViewById(R.id.wave_view_bg);
        waveformFg = findViewById(R.id.wave_view_fg);
        waveformFg.setDrawForeground(true);
        waveformFg.setWaveformListener(new SimpleWaveformForegroundView.WaveformListener() {
            @Override
            public void onSelectionChanged(float left, float right) {
            }

            @Override
            public void onClick(int clickTime) {
                // A tap seeks to the tapped time and plays. Checking the button fires its
                // checked-change listener, which starts the poll; if the button was already
                // checked, no second poll is posted.
                player.seekTo(clickTime);
                player.start();
                playButton.setChecked(true);
            }
        });
    }

    private void initSeekbar() {
        seekBar = findViewById(R.id.seek_bar);
        seekBar.setOnRangeSeekbarChangeListener((minValue, maxValue) -> {
            // Changes can arrive before LoadTask has made the player; until then the labels and
            // waveform are left alone. Example: min 2500 and max 8000 show a duration of 5.5
            // between the two cut_duration strings.
            if (player != null) {
                int start = minValue.intValue();
                int end = maxValue.intValue();

                startTextView.setText(TimeFormatter.formatDurationWithTenths(start));
                endTextView.setText(TimeFormatter.formatDurationWithTenths(end));
                String duration = getString(R.string.cut_duration_1) + String.format(Locale.getDefault(), "%.1f",
                        (double) (end - start) / 1000) + getString(R.string.cut_duration_2);
                durationTextView.setText(duration);

                waveformFg.setSelection(start, end);
            }

        });
        // Runs when a drag ends: playback jumps to the new start and the waveform marker is
        // redrawn there.
        seekBar.setOnRangeSeekbarFinalValueListener((minValue, maxValue) -> {
            player.seekTo(minValue.intValue());
            updatePlayPosition();
        });
    }

    /**
     * Playback stops once a poll finds the position at or past max. With max at 8000, a poll at
     * 8030 or 8090 seeks back to 8000 and pauses, as does one after a waveform tap beyond it.
     */
    private synchronized void updatePlayPosition() {
        if (player != null && !isDestroyed()) {
            int progress = player.getCurrentPosition();
            waveformFg.setPlaybackPosition(progress);
            int maxValue = seekBar.getSelectedMaxValue().intValue();
            // Stop when playback reaches the end of the selection
            if (progress >= maxValue) {
                player.seekTo(maxValue);
                waveformFg.setPlaybackPosition(maxValue);
                player.pause();
                continueFromPosition = false;
                playButton.setChecked(false);
            }
        }
    }

    private void initControls() {
        TextView nameTextView = findViewById(R.id.tv_music_name);
        nameTextView.setText(musicName);

        startTextView = findViewById(R.id.tv_start);
        endTextView = findViewById(R.id.tv_end);
        durationTextView = findViewById(R.id.tv_duration);

        ScaleOnTouchListener listener = new ScaleOnTouchListener();

        findViewById(R.id.btn_trim).setOnTouchListener(listener);

        playButton = findViewById(R.id.btn_play);
        playButton.setOnTouchListener(listener);

        // This listener only starts and stops the position poll; togglePlayState starts and pauses
        // the player itself.
        playButton.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked) {
                playHandler.post(progressUpdater);
            } else {
                playHandler.removeCallbacks(progressUpdater);
            }
        });
        loadingLayout = findViewById(R.id.layout_loading);
        // The overlay stays up until LoadTask delivers its result, and onBackPressed ignores back
        // presses while it shows, both during loading and during saving.
        loadingLayout.show();
    }

    @Override
    public void onBackPressed() {
        if (!loadingLayout.isShowing()) {
            super.onBackPressed();
        }
    }

    /**
     * The plus and minus buttons move a selection bound by 1000 ms.
     */
    @Override
    public void onClick(View v) {
        int currentValue;
        switch (v.getId()) {
            case R.id.btn_sub_start:
                currentValue = seekBar.getSelectedMinValue().intValue();
                seekBar.setSelectedMinValue(currentValue - 1000);
                break;

            case R.id.btn_plus_start:
                currentValue = seekBar.getSelectedMinValue().intValue();
                seekBar.setSelectedMinValue(currentValue + 1000);
                break;

            case R.id.btn_sub_end:
                currentValue = seekBar.getSelectedMaxValue().intValue();
                seekBar.setSelectedMaxValue(currentValue - 1000);
                break;

            case R.id.btn_plus_end:
                currentValue = seekBar.getSelectedMaxValue().intValue();
                seekBar.setSelectedMaxValue(currentValue + 1000);
                break;

            case R.id.btn_play:
                togglePlayState();
                break;

            case R.id.btn_trim:
                // The default name is the last path segment: "/sdcard/Music/song.mp3" gives
                // "song.mp3". A path with no slash gives lastIndexOf -1, so substring(0) keeps the
                // whole string.
                checkPermissionAndSave(musicPath.substring(musicPath.lastIndexOf("/") + 1));
                break;

            case R.id.iv_back:
                finish();
                break;
        }
    }

    /**
     * doInBackground and onPostExecute only delegate: decoding runs on a worker thread, and
     * onLoadResult runs on the UI thread.
     */
    private class LoadTask extends AsyncTask<String, Integer, SoundFile> {

        protected SoundFile loadInBackground(String... params) {
            SoundFile soundFile = null;
            try {
                // Sets both the local and the activity field in one step. An IOException leaves
                // the local null, which onLoadResult reports as a load error.
                CutterActivity.this.soundFile = soundFile = SoundFile.create(params[0], null);
            } catch (IOException ignored) {

            }
            return soundFile;
        }

        protected void onLoadResult(SoundFile soundFile) {
            super.onPostExecute(soundFile);
            // Finish loading uri
            loadingLayout.hide();
            if (soundFile == null) {
                showLoadError();
            } else {
                waveformBg.setAudioFile(soundFile);
                waveformFg.setAudioFile(soundFile);

                // MediaPlayer.create returns null when the file cannot be opened for playback; the
                // error dialog then finishes the screen.
                player = MediaPlayer.create(CutterActivity.this, Uri.parse(musicPath));
                if (player == null) {
                    showLoadError();
                } else {
                    player.setOnCompletionListener(CutterActivity.this);
                    player.setOnErrorListener(CutterActivity.this);

                    String duration = getString(R.string.cut_duration_1)
                            + String.format(Locale.getDefault(), "%.1f", (double) player.getDuration() / 1000)
                            + getString(R.string.cut_duration_2);
                    durationTextView.setText(duration);

                    // The seek bar range is 0 to the duration in ms, so every selection value in
                    // this class is in milliseconds. At first the whole file is selected; for
                    // example, 30500 ms shows 30.5 as the duration.
                    seekBar.setMinValue(0);
                    seekBar.setMaxValue(player.getDuration());
                    startTextView.setText(TimeFormatter.formatDurationWithTenths(0));
                    endTextView.setText(TimeFormatter.formatDurationWithTenths(player.getDuration()));
                    waveformFg.setSelection(0, player.getDuration());
                    // Draws the playback marker at the player's initial position before any
                    // playback starts.
                    updatePlayPosition();
                }
            }
        }

        @Override
        protected SoundFile doInBackground(String... params) {
            return loadInBackground(params);
        }

        @Override
        protected void onPostExecute(SoundFile soundFile) {
            onLoadResult(soundFile);
        }
    }

    private void showLoadError() {
        AppDialogs.showParseFailedDialog(this, new AppDialogs.EmptyCallback() {
            @Override
            public void onConfirm() {
                super.onConfirm();
                finish();
            }
        });
    }

    /**
     * Without permission, the dialog opens only from onGranted; this screen adds no handling for a
     * denial.
     */
    private void checkPermissionAndSave(String fileName) {
        if (AndPermission.hasPermissions(this, Permission.Group.STORAGE)) {
            showSaveDialog(fileName);
        } else { // ask for permission
            RingtoneUtils.requestPermissions(this, new RingtoneUtils.SimplePermissionCallback() {
                @Override
                public void onGranted() {
                    super.onGranted();
                    showSaveDialog(fileName);
                }
            }, Permission.Group.STORAGE);
        }

    }


    private void showSaveDialog(String fileName) {
        AppDialogs.showEditFileNameDialog(this, fileName, getString(R.string.cut),
                new AppDialogs.EmptyCallback() {
                    @Override
                    public void onValueEntered(Object value) {
                        super.onValueEntered(value);
                        // Event Logging for Save button
                        AnalyticsUtil.recordEvent(CutterActivity.this, "music_save", "cutter");

                        // Order matters: the rate or ad step starts first, and it may set
                        // isAdClose at once. fileName must be stored before SaveTask runs, because
                        // trimInBackground reads it. The trim then runs while the dialog or ad is
                        // on screen.
                        showRateOrAd();

                        CutterActivity.this.fileName = (String) value;

                        loadingLayout.show();
                        new SaveTask().execute();
                    }
                });
    }

    private class SaveTask extends AsyncTask<Void, Void, Boolean> {
        protected Boolean trimInBackground(Void... params) {
            // The time the trim began is passed to ensureMinimumDisplay in finally, so it runs on
            // success and on failure alike.
            long start = System.currentTimeMillis();
            try {
                // Get start seconds
                double startTime = (double) seekBar.getSelectedMinValue().intValue() / 1000;
                // Get end seconds
                double endTime = (double) seekBar.getSelectedMaxValue().intValue() / 1000;

                // The output goes to StoragePaths.rootDir under the name typed in the dialog.
                SoundFile.trim(soundFile, startTime, endTime, StoragePaths.rootDir, fileName);
                return true;
            } catch (IOException e) {
                e.printStackTrace();
                return false;
            } finally {
                loadingLayout.ensureMinimumDisplay(start);
            }
        }

        protected void onTrimResult(Boolean success) {
            super.onPostExecute(success);
            // Runs on the UI thread. If the rate dialog or ad is still open, finishIfDone does
            // nothing now, and the later close callback finishes the flow.
            isSavingSuccess = success;
            isTrimDone = true;
            finishIfDone();
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            return trimInBackground(params);
        }

        @Override
        protected void onPostExecute(Boolean success) {
            onTrimResult(success);
        }
    }

    private void initInterstitialAd() {
        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId("YOUR_CUTTER_INTERSTITIAL_AD_UNIT_ID");
        AdRequest adRequest = new AdRequest.Builder().build();
        interstitialAd.loadAd(adRequest);
        // On close, a fresh ad is requested for the next save, and the close then counts as the
        // second of the two conditions.
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                super.onAdClosed();
                AdRequest adRequest = new AdRequest.Builder().build();
                interstitialAd.loadAd(adRequest);
                isAdClose = true;
                finishIfDone();
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
            }
        });
    }

    private void initBannerAd() {
        // The container is made visible only once a banner actually loads.
        final LinearLayout adLayout = findViewById(R.id.adView);
        adView = new AdView(this);
        adView.setAdUnitId("YOUR_CUTTER_BANNER_AD_UNIT_ID");
        adView.setAdSize(AdSize.LARGE_BANNER);
        adLayout.addView(adView);

        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                adLayout.setVisibility(View.VISIBLE);
            }
        });
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
    }

    private void showAd() {
        if (interstitialAd.isLoaded()) {
            interstitialAd.show();
        } else {
            // With no loaded interstitial, the ad half of the gate counts as done at once, so only
            // the trim decides when the screen leaves.
            isAdClose = true;
        }
    }

    // Show Dialog from activity.
    private void showRateOrAd() {

        if (!RateManager.isRated(this)) {
            // Users who have not rated get the rate dialog instead of an ad. isAdClose is set to
            // the negation of showRateDialog's result: when that is true, the flow waits for
            // onRated or onCancelled; when it is false, nothing is waited for.
            isAdClose = !RateManager.showRateDialog(this, R.drawable.rate_bg, "#12E3E1", new RateManager.RateListener() {
                @Override
                public void onRated() {
                    isAdClose = true;
                    finishIfDone();
                }

                @Override
                public void onCancelled() {
                    isAdClose = true;
                    finishIfDone();
                }
            });
        } else {
            showAd();
        }
    }

    /**
     * On success, CompleteCutterActivity gets the saved name as FILE_NAME. On failure,
     * FailedActivity gets the complete_cutter string as its FAILED_FROM title. Either way, the
     * overlay is hidden and this screen finishes.
     */
    private void openResultScreen() {
        if (isSavingSuccess) {
            Intent intent = new Intent(this, CompleteCutterActivity.class);
            intent.putExtra("FILE_NAME", fileName);
            startActivity(intent);
        } else {
            Intent failedIntent = new Intent(this, FailedActivity.class);
            failedIntent.putExtra("FAILED_FROM", getString(R.string.complete_cutter));
            startActivity(failedIntent);
        }
        loadingLayout.hide();
        finish();
    }

    private void finishIfDone() {
        // Both flags are cleared before opening, so a further close or trim callback cannot open a
        // second result screen. Example: the trim ends first, giving (true, false), which waits;
        // the ad closing gives (true, true), which opens.
        if (isTrimDone && isAdClose) {
            isTrimDone = false;
            isAdClose = false;
            openResultScreen();
        }
    }

    private void togglePlayState() {
        // ToggleButton flips its checked state before the click reaches onClick, so isChecked here
        // is the state after the tap.
        if (playButton.isChecked()) {
            // After the end of the selection or of the file, play restarts from the selection
            // start; after a pause or a waveform tap, it resumes where the player is.
            if (!continueFromPosition) {
                player.seekTo(seekBar.getSelectedMinValue().intValue());
                continueFromPosition = true;
            }
            player.start();
        } else {
            player.pause();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cutter);

        musicName = getIntent().getStringExtra("MUSIC_NAME");
        musicPath = getIntent().getStringExtra("MUSIC_PATH");

        // The views are initialised before LoadTask starts, because onLoadResult writes to the
        // seek bar, labels and waveforms.
        initWaveform();
        initSeekbar();
        initControls();
        initInterstitialAd();
        initBannerAd();

        loadTask = new LoadTask();
        loadTask.execute(musicPath);
    }

    @Override
    protected void onDestroy() {
        // With both flags cleared, a trim or ad callback that arrives later needs both events
        // again before finishIfDone can open a result screen.
        isTrimDone = false;
        isAdClose = false;
        adView.destroy();

        super.onDestroy();

        if (player != null) {
            player.stop();
            player.release();
            // Nulling the player makes updatePlayPosition skip its work if a poll still runs.
            player = null;
        }
        playHandler.removeCallbacks(progressUpdater);
        // cancel(true) also asks for the worker thread to be interrupted if decoding is still
        // running.
        loadTask.cancel(true);
        //Delete temp file
        new File(StoragePaths.pcmPath).delete();
        new File(StoragePaths.wavPath).delete();
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        // Unchecking the button stops the position poll through its listener. The flag makes the
        // next play start from the selection start.
        playButton.setChecked(false);
        continueFromPosition = false;
    }

    /**
     * Releases the player and recreates it at the position it had. A file that can no longer be
     * played shows the load error instead.
     */
    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        // The position is read before release, because a released player can no longer report it.
        int currentProgress = player.getCurrentPosition();
        player.release();
        player = MediaPlayer.create(this, Uri.parse(musicPath));
        if (player == null) {
            showLoadError();
            return true;
        }
        player.setOnCompletionListener(CutterActivity.this);
        player.setOnErrorListener(CutterActivity.this);
        player.seekTo(currentProgress);
        // Playback resumes only when the play button shows it was playing. Returning true keeps
        // onCompletion from switching the button off while the new player runs.
        if (playButton.isChecked()) player.start();
        return true;
    }

    @Override
    protected void onPause() {
        // The banner is paused and resumed with the activity, as are the analytics calls.
        adView.pause();
        AnalyticsHelper.onPause(this);
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        adView.resume();
        AnalyticsHelper.onResume(this);
    }
}
