/*
 * Lets the user pick up to three audio tracks, drag them into order, name the result, and join
 * them into one file with an FFmpeg concat run that copies the streams without re-encoding. The
 * merge and the rate dialog or interstitial ad run side by side. The merge's callbacks set
 * mergeDone, and the dialog or ad sets adClosed. finishIfDone moves to the complete or failed
 * screen only once both flags are set. Progress in the loading layout comes from FFmpeg's log
 * lines, measured against the summed size of the inputs.
 */
package com.free.ringtone.maker.mp3.cutter.record.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.free.ringtone.maker.mp3.cutter.record.R;
import com.free.ringtone.maker.mp3.cutter.record.global.MediaQueryHelper;
import com.free.ringtone.maker.mp3.cutter.record.global.StoragePaths;
import com.free.ringtone.maker.mp3.cutter.record.view.AppDialogs;
import com.free.ringtone.maker.mp3.cutter.record.view.LoadingLayout;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.MergeAdapter;
import com.MusicSelectAdapter;
import com.RingtoneInfo;
import com.EmptyRingtoneSelectListener;
import com.TextFileWriter;
import com.AudioInfoReader;
import com.InvalidAudioException;
import com.UnsupportedFormatException;
import com.AnalyticsHelper;
import com.AnalyticsUtil;
import com.lanmetor.RateManager;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.Permission;

import nl.bravobit.ffmpeg.ExecuteBinaryResponseHandler;
import nl.bravobit.ffmpeg.FFmpeg;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;

public class MergerActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Snapshot of the merge list, taken when the merge button is clicked. Its order is the concat
     * order, and its first entry supplies the default output name.
     */
    private ArrayList<RingtoneInfo> selectedSongs;
    private MergeAdapter mergeAdapter;
    private InterstitialAd interstitialAd;

    private TextView selectCountText;
    /**
     * Mirrors the merge list's size for the "( n/3 )" label. It goes up on each accepted selection
     * and down in the adapter's remove listener.
     */
    private int selectedCount = 0;
    private String outputName;
    private LoadingLayout loadingLayout;
    /**
     * Sum of the input file sizes in bytes, reduced by any bytes FFmpeg reports as skipped. It is
     * the denominator of the progress percentage.
     */
    private long totalInputSize;
    /**
     * mergeDone and adClosed must both be true before finishIfDone navigates. They are cleared
     * again there, so the handoff happens once.
     */
    private boolean mergeSucceeded;
    private boolean mergeDone;
    private boolean adClosed;

    /**
     * Writes a concat list file with one quoted entry per input path, then runs FFmpeg. "-safe 0"
     * lets the list hold absolute paths, and "-c copy" copies the streams. Early failures record a
     * failed but finished merge: a directory that can't be created, or FFmpeg being unsupported.
     * These still go through finishIfDone, so the failed screen also waits for the ad or rate
     * dialog.
     */
    private void mergeFiles(String[] fileSourcePaths, String outputPath, String outputName) {
        File outputDir = new File(outputPath);
        File txtDir = new File(StoragePaths.txtDir);
        // Each directory must either exist already or be created. If either check fails, the merge
        // is reported as failed without FFmpeg being run.
        if (!(outputDir.exists() || outputDir.mkdirs()) || !(txtDir.exists() || txtDir.mkdirs())) {
            mergeSucceeded = false;
            mergeDone = true;
            finishIfDone();
            return;
        }
        // Reset before summing, so the total covers exactly this set of inputs.
        totalInputSize = 0;
        String listText = "";
        for (String path : fileSourcePaths) {
            // single quotes inside a concat list entry must be escaped as '\''
            listText += ("file '" + path.replace("'", "'\\''") + "'\n");
            totalInputSize += new File(path).length();
        }

        // The list file is deleted in onFinish, or in the unsupported branch when FFmpeg never
        // runs.
        File listFile = new File(StoragePaths.txtDir, "audios.txt");
        TextFileWriter.write(listText, listFile);
        if (FFmpeg.getInstance(this).isSupported()) {
            FFmpeg.getInstance(this).execute(new String[]{
                    "-f", "concat", "-safe", "0", "-i", listFile.getAbsolutePath(),
                    "-c", "copy", outputPath + File.separator + outputName},
                    new ExecuteBinaryResponseHandler() {
                        @Override
                        public void onStart() {
                            loadingLayout.setProgressText(0f);
                        }

                        @Override
                        public void onProgress(String msg) {
                            // skipped bytes do not count towards the output size
                            if (msg.contains("Skipping")) {
                                // The skipped count is the text between the last space and the
                                // last period of the line, parsed as a long. A line ending in "
                                // 512." subtracts 512 bytes.
                                String skipped = msg.substring(msg.lastIndexOf(" ") + 1,
                                        msg.lastIndexOf("."));
                                totalInputSize -= Long.parseLong(skipped);
                            }
                            if (msg.contains("size=")) {
                                // The size token is the first space-separated piece ending in
                                // "kB"; its numeric part is the kilobytes written so far.
                                String[] sizeStrings = msg.split(" ");
                                String size = "";
                                for (String str : sizeStrings) {
                                    if (str.endsWith("kB")) {
                                        size = str.replace("kB", "");
                                        break;
                                    }
                                }

                                // For example, 2048 kB written against a 4,194,304-byte total
                                // gives 2048 * 1024 / 4194304 * 100 = 50. The value is capped at
                                // 100 because the output can be larger than the sum of the inputs.
                                // A line with no size in kB, such as "size=N/A", keeps the last
                                // progress.
                                if (!size.isEmpty()) {
                                    float progress = Long.parseLong(size) * 1024f / totalInputSize * 100;
                                    progress = Math.min(100f, progress);
                                    loadingLayout.setProgressText(progress);
                                }
                            }
                            // This line marks the end of output, so progress is forced to 100 and
                            // the merge counts as done.
                            if (msg.contains("muxing overhead")) {
                                loadingLayout.setProgressText(100f);
                                mergeDone = true;
                            }
                        }

                        @Override
                        public void onFinish() {
                            // onFinish follows both success and failure, so the list file is
                            // removed either way.
                            listFile.delete();
                        }

                        @Override
                        public void onSuccess(String message) {
                            // Only the result is set here. mergeDone comes from the "muxing
                            // overhead" line in onProgress, so navigation waits until that line
                            // has been seen.
                            mergeSucceeded = true;
                            finishIfDone();
                        }

                        @Override
                        public void onFailure(String message) {
                            mergeSucceeded = false;
                            mergeDone = true;
                            finishIfDone();
                        }
                    });
        }
        else {
            mergeSucceeded = false;
            mergeDone = true;
            finishIfDone();
            listFile.delete();
        }
    }

    /**
     * Fills the upper list with the device's audio files. Tapping one appends it to the merge list
     * unless that list already holds three, in which case a toast is shown instead.
     */
    private void initSongList() {
        RecyclerView songs = findViewById(R.id.rv_music);
        songs.setLayoutManager(new LinearLayoutManager(this));
        MusicSelectAdapter musicSelectAdapter = new MusicSelectAdapter(this,
                MediaQueryHelper.getAudioFiles(this, true), new EmptyRingtoneSelectListener() {
            @Override
            public void onInfoSelected(RingtoneInfo info) {
                super.onInfoSelected(info);
                // The limit is checked against the adapter's own count rather than selectedCount.
                if (mergeAdapter.getItemCount() < 3) {
                    mergeAdapter.addItem(info);
                    selectedCount++;
                    String text = getString(R.string.merge_select_count) + "( " +
                            selectedCount + "/3 )";
                    selectCountText.setText(text);
                }
                else {
                    Toast.makeText(MergerActivity.this, R.string.merge_three_at_most,
                            Toast.LENGTH_SHORT).show();
                }
            }
        });
        songs.setAdapter(musicSelectAdapter);
    }

    /**
     * Sets up the merge list with vertical drag reordering through ItemMoveCallback, and keeps the
     * count label in step when an item is removed.
     */
    private void initMergeList() {
        RecyclerView mergers = findViewById(R.id.rv_merge);
        mergers.setLayoutManager(new LinearLayoutManager(this));
        mergeAdapter = new MergeAdapter(this);
        mergeAdapter.setOnItemRemoveListener(() -> {
            selectedCount--;
            String text = getString(R.string.merge_select_count) + "( " +
                    selectedCount + "/3 )";
            selectCountText.setText(text);
        });

        mergers.setAdapter(mergeAdapter);
        ItemTouchHelper mergeItemTouchHelper = new ItemTouchHelper(new ItemMoveCallback());
        mergeItemTouchHelper.attachToRecyclerView(mergers);
    }

    /**
     * The loading overlay starts hidden, and the label starts at the current count, which is 0 on
     * first display.
     */
    private void initViews(){
        loadingLayout = findViewById(R.id.layout_loading);
        loadingLayout.hide();

        String text = getString(R.string.merge_select_count) + "( " +
                selectedCount + "/3 )";
        selectCountText = findViewById(R.id.tv_select_count);
        selectCountText.setText(text);
    }

    /**
     * Loads an interstitial up front. On close, a fresh ad is requested for the next show, and
     * adClosed is set so a finished merge can proceed.
     */
    private void initAd() {
        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000001");
        AdRequest adRequest = new AdRequest.Builder()
                .build();
        interstitialAd.loadAd(adRequest);
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                super.onAdClosed();
                AdRequest adRequest = new AdRequest.Builder()
                        .build();
                interstitialAd.loadAd(adRequest);
                adClosed = true;
                finishIfDone();
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
            }
        });
    }

    /**
     * Offers the first selected song's name as the default output name. Entering a value shows the
     * loading overlay and starts saveMerged.
     */
    private void showNameDialog() {
        AppDialogs.showEditFileNameDialog(this, selectedSongs.get(0).name,
                getString(R.string.merge), new AppDialogs.EmptyCallback() {
            @Override
            public void onValueEntered(Object content) {
                super.onValueEntered(content);
                outputName = (String) content;
                loadingLayout.show();
                saveMerged();
            }
        });
    }

    /**
     * On the unrated path, adClosed becomes the inverse of showRateDialog's result. If no dialog
     * is shown, the merge need not wait; if one is shown, onRated or onCancelled releases it. On
     * the rated path, a loaded interstitial is shown and its close callback sets adClosed. With no
     * ad loaded, adClosed is set at once.
     */
    private void showRateOrAd() {
        if (!RateManager.isRated(this)) {
            adClosed = !RateManager.showRateDialog(this, R.drawable.rate_bg, "#12E3E1",
                    new RateManager.RateListener() {
                        @Override
                        public void onRated() {
                            adClosed = true;
                            finishIfDone();
                        }

                        @Override
                        public void onCancelled() {
                            adClosed = true;
                            finishIfDone();
                        }
                    });
        }
        else {
            if (interstitialAd.isLoaded()) {
                interstitialAd.show();
            }
            else {
                adClosed = true;
            }
        }
    }

    /**
     * When all inputs share one format, the merge starts directly. Otherwise the bitrate dialog
     * must be confirmed first; declining hides the overlay and leaves the selection as it was. The
     * rate or ad step starts before the merge so that the two run in parallel.
     */
    private void saveMerged() {
        if (allSameFormat()) {
            AnalyticsUtil.recordEvent(this, "music_save", "merger");
            showRateOrAd();
            startMerge();
        }
        else {
            AppDialogs.showBitrateDialog(this, new AppDialogs.EmptyCallback() {
                @Override
                public void onConfirm() {
                    super.onConfirm();
                    AnalyticsUtil.recordEvent(MergerActivity.this, "music_save", "merger");
                    showRateOrAd();
                    startMerge();
                }

                @Override
                public void onNegative() {
                    super.onNegative();
                    loadingLayout.hide();
                }
            });
        }

    }

    /**
     * The first readable format becomes the reference, with 0 meaning none is set yet. Any later
     * format that differs returns false. A file whose format can't be read is left out of the
     * comparison. For example, formats A, unreadable, A count as the same.
     */
    private boolean allSameFormat() {
        int format = 0;
        for (RingtoneInfo info : selectedSongs) {
            try {
                AudioInfoReader reader = new AudioInfoReader(info.path);
                int f = reader.readFormat();
                if (format == 0) {
                    format = f;
                }
                else if (format != f) {
                    return false;
                }
            } catch (IOException | UnsupportedFormatException | InvalidAudioException e) {
                e.printStackTrace();
            }
        }
        return true;
    }

    /**
     * Copies the paths in list order, which becomes the concat order. The output goes into the
     * root storage directory under the entered name.
     */
    private void startMerge() {
        String[] paths = new String[selectedSongs.size()];
        for (int i = 0; i < selectedSongs.size(); i++) {
            paths[i] = selectedSongs.get(i).path;
        }
        mergeFiles(paths, StoragePaths.rootDir, outputName);
    }

    /**
     * Called from every callback that sets either flag, and only the call that finds both set
     * navigates. Clearing the flags first keeps a later callback from opening the next screen a
     * second time. Success opens the completion screen with the file name; otherwise the failed
     * screen is opened, tagged with the merger label.
     */
    private void finishIfDone(){
        if(mergeDone && adClosed){
            mergeDone = false;
            adClosed = false;
            Intent in;
            if(mergeSucceeded) {
                in = new Intent(MergerActivity.this, CompleteMergerActivity.class);
                in.putExtra("FILE_NAME", outputName);
            }
            else {
                in = new Intent(MergerActivity.this, FailedActivity.class);
                in.putExtra("FAILED_FROM", getString(R.string.complete_merger));
            }
            startActivity(in);
            loadingLayout.hide();
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        // While the overlay is showing, back is ignored so the merge can't be left midway.
        if (!loadingLayout.isShowing()) {
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_merger:
                // The adapter's current items, in their dragged order, are what gets merged.
                selectedSongs = mergeAdapter.getItems();
                if (selectedSongs.size() < 2) {
                    Toast.makeText(this, R.string.choose_file_to_merge,
                            Toast.LENGTH_SHORT).show();
                }
                else {
                    showNameDialog();
                }
                break;
            case R.id.iv_back:
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_merger);
        // Without the storage permissions the activity closes before any list or ad is set up.
        if (!AndPermission.hasPermissions(this, Permission.Group.STORAGE)){
            finish();
        }
        else {
            initSongList();
            initMergeList();
            initViews();
            initAd();
        }
    }

    @Override
    protected void onDestroy() {
        // Both flags are cleared, so finishIfDone does not navigate from this instance unless both
        // are set again.
        mergeDone = false;
        adClosed = false;
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        AnalyticsHelper.pageEnd(this);
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        AnalyticsHelper.pageStart(this);
    }

    /**
     * Allows vertical drags only, with no swipes.
     */
    private class ItemMoveCallback extends ItemTouchHelper.Callback {
        @Override
        public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder holder) {
            int dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN;
            int swipeFlags = 0;
            return makeMovementFlags(dragFlags, swipeFlags);
        }

        @Override
        public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder source, RecyclerView.ViewHolder target) {
            // Moves the dragged item by adjacent swaps, so the items in between shift by one
            // place. Dragging index 0 to 2 swaps (0,1) then (1,2), turning A, B, C into B, C, A.
            // The adapter is then told about the single move.
            int sourceIndex = source.getAdapterPosition();
            int targetIndex = target.getAdapterPosition();

            if (sourceIndex < targetIndex) {
                for(int i=sourceIndex; i<targetIndex;i++) {
                    Collections.swap(mergeAdapter.getItems(), i, i+1);
                }
            } else {
                for(int i=sourceIndex;i>targetIndex;i--) {
                    Collections.swap(mergeAdapter.getItems(),i, i-1);
                }
            }
            mergeAdapter.notifyItemMoved(sourceIndex, targetIndex);
            return true;
        }

        @Override
        public void onSwiped(RecyclerView.ViewHolder holder, int swipeDir) { }
    }
}
