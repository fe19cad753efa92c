/*
 * Lists the device's audio in two swipeable tabs. The first tab uses
 * MediaQueryHelper.getAudioFiles with true, titled music_mp3; the second uses it with false,
 * titled music_all. Each page is a RecyclerView with a LocalMusicAdapter, held by a ViewPager and
 * labelled by a SlidingTabLayout. Without storage permission, the screen finishes before any query
 * runs. setupPages must run before setupTabs, because the tab layout binds to the viewPager field.
 */
package com.free.ringtone.maker.mp3.cutter.record.ui.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.free.ringtone.maker.mp3.cutter.record.R;
import com.free.ringtone.maker.mp3.cutter.record.global.MediaQueryHelper;
import com.free.ringtone.maker.mp3.cutter.record.view.SlidingTabLayout;
import com.LocalMusicAdapter;
import com.ViewPagerAdapter;
import com.DensityUtil;
import com.AnalyticsHelper;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.Permission;

import java.util.ArrayList;

/**
 * The activity for filling in local audio data
 */

public class LocalActivity extends AppCompatActivity {

    private ViewPager viewPager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_local);

        // The layout is already set, but no pages or tabs are built when this returns early.
        if (!AndPermission.hasPermissions(this, Permission.Group.STORAGE)) {
            finish();
            return;
        }
        setupPages();
        setupTabs();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private void setupPages() {
        RecyclerView rvMp3MusicFiles = new RecyclerView(this);
        rvMp3MusicFiles.setLayoutManager(new LinearLayoutManager(this));
        LocalMusicAdapter mp3AudioAdapter = new LocalMusicAdapter(this, MediaQueryHelper.getAudioFiles(this, true));
        rvMp3MusicFiles.setAdapter(mp3AudioAdapter);

        RecyclerView rvAllMusicFiles = new RecyclerView(this);
        rvAllMusicFiles.setLayoutManager(new LinearLayoutManager(this));
        LocalMusicAdapter allAudioAdapter = new LocalMusicAdapter(this, MediaQueryHelper.getAudioFiles(this, false));
        rvAllMusicFiles.setAdapter(allAudioAdapter);

        // Pages and titles are paired by index, so both lists must keep the same order.
        ArrayList<View> pages = new ArrayList<>();
        pages.add(rvMp3MusicFiles);
        pages.add(rvAllMusicFiles);

        ArrayList<String> titles = new ArrayList<>();
        titles.add(getString(R.string.music_mp3));
        titles.add(getString(R.string.music_all));

        viewPager = findViewById(R.id.vp_music);
        ViewPagerAdapter viewPagerAdapter = new ViewPagerAdapter(pages, titles);
        viewPager.setAdapter(viewPagerAdapter);
    }

    private void setupTabs() {
        SlidingTabLayout slidingTabLayout = findViewById(R.id.sliding_tab);
        slidingTabLayout.setDistributeEvenly(true);
        // NO_ID for both arguments leaves the tab layout to build its default tab views.
        slidingTabLayout.setCustomTabView(View.NO_ID, View.NO_ID);
        slidingTabLayout.setTabViewTextSizeSp(14);
        slidingTabLayout.setSelectedIndicatorColors(Color.parseColor("#FFD200"));
        // The strip width is given in dp and converted to pixels; the text size, 14, is in sp and
        // the padding, 13, in dp, as the method names state.
        slidingTabLayout.setTabStripWidth(DensityUtil.dpToPx(this, 134));
        slidingTabLayout.setTabStripHeight(2);
        slidingTabLayout.setTabViewPaddingDp(13);
        slidingTabLayout.setViewPager(viewPager);
    }

    public void onBtnBackClick(View view) {
        finish();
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
