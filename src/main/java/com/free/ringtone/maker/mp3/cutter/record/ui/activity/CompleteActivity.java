/*
 * Shows the result screen for a saved audio file and lets the user set it as ringtone,
 * notification or alarm, share it or delete it. onCreate builds the file from the FILE_NAME extra
 * under the output directory, fills the views, loads an ad and asks the media scanner to index the
 * file. onClick then acts on the shared filePath and outputFile fields, which onCreate sets before
 * the views are set up.
 */
package com.free.ringtone.maker.mp3.cutter.record.ui.activity;

import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.FileDeleter;
import com.free.ringtone.maker.mp3.cutter.record.R;
import com.RingtoneSetter;
import com.EventLogger;
import com.ClickAlphaTouchListener;
import com.StoragePaths;

import java.io.File;

public abstract class CompleteActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Absolute path of outputFile, shown on screen and passed to RingtoneSetter.
     */
    public String filePath;
    public File outputFile;

    public void initViews() {
        ((TextView) findViewById(R.id.tv_path)).setText(getString(R.string.process_save_path) + filePath);
        // A single listener instance is shared by all five buttons; it handles touch only, so taps
        // reach onClick only if this activity is also each view's click listener.
        ClickAlphaTouchListener touchListener = new ClickAlphaTouchListener();
        findViewById(R.id.btn_ringtone).setOnTouchListener(touchListener);
        findViewById(R.id.btn_notification).setOnTouchListener(touchListener);
        findViewById(R.id.btn_alarm).setOnTouchListener(touchListener);
        findViewById(R.id.btn_share).setOnTouchListener(touchListener);
        findViewById(R.id.btn_delete).setOnTouchListener(touchListener);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.btn_ringtone:
                // Each set-as case differs only in the RingtoneManager type and the success
                // message.
                RingtoneSetter.setAs(this, RingtoneManager.TYPE_RINGTONE, filePath, R.string.set_as_ringtone_successfully);
                break;
            case R.id.btn_notification:
                RingtoneSetter.setAs(this, RingtoneManager.TYPE_NOTIFICATION, filePath, R.string.set_as_notification_successfully);
                break;
            case R.id.btn_alarm:
                RingtoneSetter.setAs(this, RingtoneManager.TYPE_ALARM, filePath, R.string.set_as_alarm_successfully);
                break;
            case R.id.btn_share:
                Intent intent = new Intent(Intent.ACTION_SEND);
                Uri uri = Uri.fromFile(outputFile);
                intent.putExtra(Intent.EXTRA_STREAM, uri);
                intent.setType("audio/*");
                startActivity(Intent.createChooser(intent, getString(R.string.share_choose)));
                EventLogger.logEvent(this, "after_save", "share");
                break;
            case R.id.btn_delete:
                deleteFile();
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        String fileName = intent.getStringExtra("FILE_NAME");

        // For a FILE_NAME of "song.mp3" this gives outputDir/song.mp3; a missing extra leaves
        // fileName null, and the File constructor throws NullPointerException.
        outputFile = new File(StoragePaths.outputDir, fileName);
        filePath = outputFile.getAbsolutePath();
        fileName.substring(0, fileName.lastIndexOf("."));

        initViews();

        loadAd("Rectangle_Complete");

        // Let the media scanner pick up the newly saved file
        Intent intent2 = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        Uri uri = Uri.fromFile(outputFile);
        intent2.setData(uri);
        this.sendBroadcast(intent2);
    }

    public void deleteFile() {
        // The activity closes only from the callback, so it stays open until FileDeleter reports
        // the deletion.
        FileDeleter.delete(this, outputFile, new FileDeleter.DeleteCallback() {
            @Override
            public final void onDeleted() {
                EventLogger.logEvent(CompleteActivity.this, "after_save", "delete");
                finish();
            }
        });
    }
}
