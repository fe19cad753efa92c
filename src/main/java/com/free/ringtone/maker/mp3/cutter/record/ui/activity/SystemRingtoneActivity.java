/*
 * Lets the user pick the default sound for one ringtone type, read from the "RINGTONE_TYPE" extra.
 * Two RecyclerViews built in code, filled from MediaQueryHelper with false and with true, become
 * the two pages of a ViewPager under a sliding tab row. Both lists share one listener that plays
 * the picked URI, stores it as the default for the type and redraws both lists. One MediaPlayer is
 * held at a time and released when replaced or when the activity is destroyed.
 */
package com.free.ringtone.maker.mp3.cutter.record.ui.activity;

import android.content.Intent;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.free.ringtone.maker.mp3.cutter.record.R;
import com.free.ringtone.maker.mp3.cutter.record.global.MediaQueryHelper;
import com.free.ringtone.maker.mp3.cutter.record.view.SlidingTabLayout;
import com.AnalyticsHelper;
import com.DefaultRingtoneAdapter;
import com.DensityUtil;
import com.EmptyRingtoneSelectListener;
import com.RingtoneUtils;
import com.ViewPagerAdapter;

import java.util.ArrayList;

public class SystemRingtoneActivity extends AppCompatActivity {

    private RecyclerView customRingtoneList;
    private RecyclerView systemRingtoneList;

    private MediaPlayer mediaPlayer;
    private ViewPager viewPager;

    private int ringtoneType;

    /**
     * Must run before setupViewPager, which adds these two list fields as its pages.
     */
    private void setupRingtoneLists() {
        EmptyRingtoneSelectListener selectListener = new EmptyRingtoneSelectListener() {
            @Override
            public void onUriSelected(Uri uri) {
                // play this ringtone audio
                if (mediaPlayer != null) {
                    // The previous player is released first, so repeated taps never leave an
                    // earlier sound playing.
                    mediaPlayer.release();
                }
                // MediaPlayer.create returns null when the URI cannot be prepared; then nothing is
                // played, stored or redrawn.
                mediaPlayer = MediaPlayer.create(SystemRingtoneActivity.this, uri);
                if (mediaPlayer != null) {
                    mediaPlayer.start();
                    RingtoneUtils.setDefaultRingtoneUri(SystemRingtoneActivity.this, ringtoneType, uri);
                    // Both lists are redrawn after the default changes, not only the one that was
                    // tapped.
                    customRingtoneList.getAdapter().notifyDataSetChanged();
                    systemRingtoneList.getAdapter().notifyDataSetChanged();
                }
            }
        };

        customRingtoneList = new RecyclerView(this);
        customRingtoneList.setLayoutManager(new LinearLayoutManager(this));
        customRingtoneList.setAdapter(new DefaultRingtoneAdapter(this,
                MediaQueryHelper.getRingtonesOfType(this, ringtoneType, false), ringtoneType, selectListener));

        systemRingtoneList = new RecyclerView(this);
        systemRingtoneList.setLayoutManager(new LinearLayoutManager(this));
        systemRingtoneList.setAdapter(new DefaultRingtoneAdapter(this,
                MediaQueryHelper.getRingtonesOfType(this, ringtoneType, true), ringtoneType, selectListener));
    }

    private void setupViewPager() {
        // Page order must match the title order below: index 0 is the custom list, index 1 the
        // system list.
        ArrayList<View> pages = new ArrayList<>();
        pages.add(customRingtoneList);
        pages.add(systemRingtoneList);

        ArrayList<String> titles = new ArrayList<>();
        titles.add(getString(R.string.custom_ringtone));
        titles.add(getString(R.string.system_ringtone));

        viewPager = findViewById(R.id.vp_ringtone);
        ViewPagerAdapter adapter = new ViewPagerAdapter(pages, titles);
        viewPager.setAdapter(adapter);
    }

    private void setupSlidingTabs() {
        SlidingTabLayout slidingTab = findViewById(R.id.sliding_tab);
        slidingTab.setDistributeEvenly(true);
        slidingTab.setSelectedTextAndUnselectedColors(Color.WHITE, Color.WHITE);
        slidingTab.setTabViewTextSizeSp(14);
        slidingTab.setSelectedIndicatorColors(Color.parseColor("#FFD200"));
        slidingTab.setTabStripWidth(DensityUtil.dpToPx(this, 134.0F));
        slidingTab.setTabStripHeight(2.0F);
        slidingTab.setTabViewPaddingDp(13);
        // Called last: setViewPager reads the pager's adapter to build the tabs, and the text
        // size, padding and colors set above are read while those tabs are built.
        slidingTab.setViewPager(viewPager);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ringtone);

        Intent intent = getIntent();
        // Falls back to 0 when the extra is missing; the value goes unchanged to the queries,
        // adapters and RingtoneUtils.
        ringtoneType = intent.getIntExtra("RINGTONE_TYPE", 0);

        setupRingtoneLists();
        setupViewPager();
        setupSlidingTabs();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Still null if no tap happened or the last create failed.
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    public void onBtnBackClick(View v) {
        finish();
    }

    @Override
    protected void onPause() {
        AnalyticsHelper.pauseSession(this);
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        AnalyticsHelper.resumeSession(this);
    }
}
