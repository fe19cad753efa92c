/*
 * Lists the regular files in the ringtone folder StoragePaths.rootDir, oldest first, for playback
 * through CustomRingtoneAdapter. onDestroy releases the adapter's player only if the list was
 * built.
 */
package com.free.ringtone.maker.mp3.cutter.record.ui.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.free.ringtone.maker.mp3.cutter.record.R;
import com.free.ringtone.maker.mp3.cutter.record.global.StoragePaths;
import com.CustomRingtoneAdapter;
import com.AnalyticsHelper;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.Permission;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

public class CustomRingtoneActivity extends AppCompatActivity {

    private RecyclerView ringtoneRecycler;
    private CustomRingtoneAdapter ringtoneAdapter;

    private void initRecycler() {
        ringtoneRecycler = findViewById(R.id.rv_custom_ringtone);
        ringtoneRecycler.setLayoutManager(new LinearLayoutManager(this));
        ringtoneAdapter = new CustomRingtoneAdapter(this, listRingtoneFiles());
        ringtoneRecycler.setAdapter(ringtoneAdapter);
    }

    /**
     * Creates the folder when it is missing and returns an empty list if that fails. The isFile
     * filter leaves out subdirectories.
     */
    private ArrayList<File> listRingtoneFiles() {
        File ringtoneDir = new File(StoragePaths.rootDir);
        ArrayList<File> ringtoneFiles = new ArrayList<>();
        if (!ringtoneDir.exists() && !ringtoneDir.mkdirs())
            return ringtoneFiles;

        ringtoneFiles.addAll(Arrays.asList(ringtoneDir.listFiles(File::isFile)));
        // Sorted by lastModified ascending, so a file changed at time 1000 comes before one
        // changed at 2000.
        Collections.sort(ringtoneFiles, (o1, o2) -> Long.compare(o1.lastModified(), o2.lastModified()));
        return ringtoneFiles;
    }

    public void onBtnBackClick(View v) {
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_custom_ringtone);
        // Without the storage permissions the activity closes before the list is built.
        if (!AndPermission.hasPermissions(this, Permission.Group.STORAGE)) {
            finish();
            return;
        }
        initRecycler();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The adapter is null when onCreate finished early for lack of permission.
        if (ringtoneAdapter != null) {
            ringtoneAdapter.releasePlayer();
        }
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
}
