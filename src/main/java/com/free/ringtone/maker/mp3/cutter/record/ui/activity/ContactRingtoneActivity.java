/*
 * Lets the user choose a ringtone for one contact, received as the Parcelable extra CONTACT_BEAN.
 * Two RecyclerViews, one with external ringtones and one with system ringtones headed by the
 * default, are paged in a ViewPager under sliding tabs. Both share one selection listener. A pick
 * plays a preview, saves it as the contact's ringtone, refreshes both lists and posts the changed
 * bean on EventBus for the contact list. onCreate reads the contact before initLists and builds
 * the lists, then the pager, then the tabs, because each step uses the one before.
 */
package com.free.ringtone.maker.mp3.cutter.record.ui.activity;

import android.graphics.Color;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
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
import com.ContactRingtoneAdapter;
import com.ViewPagerAdapter;
import com.free.ringtone.maker.mp3.cutter.record.bean.ContactBean;
import com.KeyValue;
import com.EmptyRingtoneSelectListener;
import com.MediaStoreHelper;
import com.DensityUtil;
import com.AnalyticsHelper;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;

public class ContactRingtoneActivity extends AppCompatActivity {

    private ContactBean contact;

    private ViewPager viewPager;
    private RecyclerView customList;
    private RecyclerView systemList;

    private MediaPlayer player;

    private void initLists() {
        EmptyRingtoneSelectListener listener = new EmptyRingtoneSelectListener() {
            @Override
            public void onUriSelected(Uri uri) {
                if (player != null) {
                    player.release();
                }
                player = MediaPlayer.create(ContactRingtoneActivity.this, uri);
                // If the URI cannot be played, the pick is dropped and neither the contact nor the
                // lists change.
                if (player == null)
                    return;

                player.start();
                // The bean is changed in place, and both adapters were handed this same bean, so
                // both lists are refreshed to show the new choice.
                contact.ringtoneUri = uri.toString();
                contact.ringtoneTitle = RingtoneManager.getRingtone(ContactRingtoneActivity.this, uri).getTitle(ContactRingtoneActivity.this);

                MediaStoreHelper.setContactRingtone(ContactRingtoneActivity.this,
                        contact.contactId, contact.ringtoneUri);

                customList.getAdapter().notifyDataSetChanged();
                systemList.getAdapter().notifyDataSetChanged();
                // The key must match the one ContactActivity filters on.
                EventBus.getDefault().post(new KeyValue("changeContactRingtone", contact));
            }
        };
        customList = new RecyclerView(this);
        customList.setLayoutManager(new LinearLayoutManager(this));
        customList.setAdapter(new ContactRingtoneAdapter(this,
                MediaQueryHelper.getRingtoneList(this, false), contact, listener));

        systemList = new RecyclerView(this);
        systemList.setLayoutManager(new LinearLayoutManager(this));
        systemList.setAdapter(new ContactRingtoneAdapter(this,
                MediaQueryHelper.getRingtoneList(this, true), contact, listener));
    }

    private void initPager() {
        ArrayList<View> views = new ArrayList<>();
        // Views and titles must be added in the same order: custom first, system second.
        views.add(customList);
        views.add(systemList);
        ArrayList<String> titles = new ArrayList<>();
        titles.add(getString(R.string.custom_ringtone));
        titles.add(getString(R.string.system_ringtone));
        viewPager = findViewById(R.id.vp_ringtone);
        viewPager.setAdapter(new ViewPagerAdapter(views, titles));
    }

    private void initTabs() {
        SlidingTabLayout tabLayout = findViewById(R.id.sliding_tab);
        tabLayout.setDistributeEvenly(true);
        tabLayout.setSelectedTextAndUnselectedColors(Color.WHITE, Color.WHITE);
        tabLayout.setTabViewTextSizeSp(14);
        tabLayout.setSelectedIndicatorColors(Color.parseColor("#FFD200"));

        // The strip width is given in dp and converted to pixels.
        tabLayout.setTabStripWidth(DensityUtil.dpToPx(ContactRingtoneActivity.this, 134.0F));
        tabLayout.setTabStripHeight(2);
        tabLayout.setTabViewPaddingDp(13);
        tabLayout.setViewPager(viewPager);
    }

    public void onBtnBackClick(View v) {
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ringtone);
        contact = getIntent().getParcelableExtra("CONTACT_BEAN");
        initLists();
        initPager();
        initTabs();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (player != null) {
            player.release();
            player = null;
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
