/*
 * Base screen for one saved audio file. onCreate takes a bare name from the "FILE_NAME" extra,
 * resolves it under StoragePaths.rootDir, wires the action buttons, loads a medium-rectangle ad
 * and passes the file to MediaStoreHelper.scanFile. Subclasses supply only the layout, which must
 * contain every view id looked up here. onClick either applies the file as ringtone, notification
 * or alarm through RingtoneUtils, or runs share and delete. The ad view made in onCreate is then
 * paused, resumed and destroyed along with the activity.
 */
package com.free.ringtone.maker.mp3.cutter.record.ui.activity;

import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.free.ringtone.maker.mp3.cutter.record.R;
import com.free.ringtone.maker.mp3.cutter.record.global.StoragePaths;
import com.free.ringtone.maker.mp3.cutter.record.view.AppDialogs;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.AnalyticsHelper;
import com.AnalyticsUtil;
import com.MediaStoreHelper;
import com.RingtoneUtils;
import com.ScaleOnTouchListener;

import java.io.File;

public abstract class AudioFileActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Set once in onCreate; filePath and fileName are both passed to RingtoneUtils by the three
     * ringtone buttons.
     */
    File audioFile;
    String filePath, fileName;
    private AdView adView;

    abstract int getLayoutId();

    /**
     * Must run after setContentView, since every findViewById here needs the subclass layout
     * inflated. One shared touch listener serves all five buttons.
     */
    void setupButtons() {
        // set the text of save path
        TextView pathTextView = findViewById(R.id.tv_path);
        pathTextView.setText(getString(R.string.process_save_path) + filePath);

        ScaleOnTouchListener listener = new ScaleOnTouchListener();
        findViewById(R.id.btn_ringtone).setOnTouchListener(listener);
        findViewById(R.id.btn_notification).setOnTouchListener(listener);
        findViewById(R.id.btn_alarm).setOnTouchListener(listener);
        findViewById(R.id.btn_share).setOnTouchListener(listener);
        findViewById(R.id.btn_delete).setOnTouchListener(listener);
    }

    void shareAudio() {
        Intent intent = new Intent(Intent.ACTION_SEND);
        // Shares the saved audio as a file URI; the chooser lets the user pick the receiving app.
        intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(audioFile));
        intent.setType("audio/*");
        startActivity(Intent.createChooser(intent, getString(R.string.share_choose)));

        AnalyticsUtil.recordEvent(this, "after_save", "share");
    }

    void deleteAudio() {
        // The activity finishes only when the confirm callback runs, so cancelling leaves this
        // screen open.
        AppDialogs.showDeleteConfirmDialog(this, audioFile, new AppDialogs.EmptyCallback() {
            @Override
            public void onConfirm() {
                super.onConfirm();

                AnalyticsUtil.recordEvent(AudioFileActivity.this, "after_save", "delete");
                AudioFileActivity.this.finish();
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;

            case R.id.btn_ringtone:
                // The three ringtone buttons differ only in the RingtoneManager type and the
                // success message resource.
                RingtoneUtils.applyRingtoneAndNotify(this, RingtoneManager.TYPE_RINGTONE, filePath, fileName, R.string.set_as_ringtone_successfully);
                break;

            case R.id.btn_notification:
                RingtoneUtils.applyRingtoneAndNotify(this, RingtoneManager.TYPE_NOTIFICATION, filePath, fileName, R.string.set_as_notification_successfully);
                break;

            case R.id.btn_alarm:
                RingtoneUtils.applyRingtoneAndNotify(this, RingtoneManager.TYPE_ALARM, filePath, fileName, R.string.set_as_alarm_successfully);
                break;

            case R.id.btn_share:
                shareAudio();
                break;

            case R.id.btn_delete:
                deleteAudio();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutId());

        Intent intent = getIntent();
        String audioName = intent.getStringExtra("FILE_NAME");
        audioFile = new File(StoragePaths.rootDir, audioName);
        filePath = audioFile.getAbsolutePath();
        // Cuts from the last dot on, e.g. "song.mp3" gives "song" and "a.b.mp3" gives "a.b".
        fileName = audioName.substring(0, audioName.lastIndexOf("."));

        setupButtons();
        // Has to run here because onPause, onResume and onDestroy use adView without a null check.
        setupAdView();

        MediaStoreHelper.scanFile(this, audioFile);
    }

    private void setupAdView() {
        final LinearLayout adContainer = findViewById(R.id.adView);
        adView = new AdView(this);
        adView.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
        adView.setAdSize(AdSize.MEDIUM_RECTANGLE);
        adContainer.addView(adView);
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                // The container's visibility changes only from this callback, that is, after an ad
                // has loaded.
                adContainer.setVisibility(View.VISIBLE);
            }
        });

        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
    }

    @Override
    protected void onDestroy() {
        adView.destroy();
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        adView.pause();
        AnalyticsHelper.pauseSession(this);
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        adView.resume();
        AnalyticsHelper.resumeSession(this);
    }
}
