/*
 * Shows the current default ringtone, notification and alarm titles, and opens the picker screen
 * for whichever row is tapped. A tap stores requestType and then calls onPickRequested. Every
 * third call shows a loaded interstitial first, and the picker then opens from the ad's close
 * callback. The contacts and custom rows first ask for their permissions and continue only once
 * they are granted. A medium-rectangle banner fills the ad container, which becomes visible when
 * the banner loads.
 */
package com.free.ringtone.maker.mp3.cutter.record.ui.activity;

import android.content.Intent;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.free.ringtone.maker.mp3.cutter.record.R;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.RingtoneUtils;
import com.AnalyticsHelper;
import com.AnalyticsUtil;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.Permission;

public class SettingActivity extends AppCompatActivity implements View.OnClickListener {

    private InterstitialAd interstitialAd;
    private AdView adView;
    private TextView ringtoneText;
    private TextView notificationText;
    private TextView alarmText;
    /**
     * Set by onClick before any permission or ad step, and read later by openPicker, so the
     * deferred paths open the picker for the last tapped row. Rows map to 1 to 5.
     */
    private int requestType;
    /**
     * Counts pick requests across all rows for this activity's lifetime, and drives the
     * every-third-tap interstitial.
     */
    private int clickNum = 0;

    /**
     * Looks up the actual default URI for the given type and returns that sound's title. It is
     * called on each resume, so a change made in the picker shows on return.
     */
    private String getRingtoneTitle(int type) {
        Uri ringtoneUri = RingtoneManager.getActualDefaultRingtoneUri(this, type);
        Ringtone ringtone = RingtoneManager.getRingtone(this, ringtoneUri);
        return ringtone.getTitle(this);
    }

    private void bindViews() {
        ringtoneText = findViewById(R.id.tv_ringtone);
        notificationText = findViewById(R.id.tv_notification);
        alarmText = findViewById(R.id.tv_alarm);
    }

    /**
     * If any permission is missing, it is requested and onPickRequested runs only from onGranted.
     * Otherwise the request proceeds at once.
     */
    private void ensurePermissionsThen(String... permissions) {
        if (!AndPermission.hasPermissions(this, permissions)) {
            RingtoneUtils.requestPermissions(this, new RingtoneUtils.SimplePermissionCallback() {
                        @Override
                        public void onGranted() {
                            super.onGranted();
                            onPickRequested();
                        }
                    },
                    permissions
            );
        }
        else {
            onPickRequested();
        }
    }

    private void initInterstitial(){
        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000002");
        AdRequest adRequest = new AdRequest.Builder()
                .build();
        interstitialAd.loadAd(adRequest);
        interstitialAd.setAdListener(new AdListener(){
            @Override
            public void onAdClosed() {
                super.onAdClosed();
                AdRequest adRequest = new AdRequest.Builder()
                        .build();
                interstitialAd.loadAd(adRequest);
                // The picker opens after the ad is dismissed, using the requestType stored before
                // the ad was shown.
                openPicker();
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
            }
        });
    }

    private void initBanner() {
        final LinearLayout adContainer = findViewById(R.id.adView);
        adView = new AdView(this);
        adView.setAdUnitId("ca-app-pub-0000000000000000/0000000003");
        adView.setAdSize(AdSize.MEDIUM_RECTANGLE);
        adContainer.addView(adView);
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                // The container only becomes visible once a banner has loaded.
                adContainer.setVisibility(View.VISIBLE);
            }
        });

        AdRequest adRequest = new AdRequest.Builder()
                .build();
        adView.loadAd(adRequest);
    }

    /**
     * Taps 1 and 2 open the picker directly. Tap 3 shows the ad if it is loaded and otherwise
     * opens the picker; taps 6, 9 and so on repeat this.
     */
    private void onPickRequested() {
        clickNum++;
        if (clickNum % 3 == 0) {
            if (interstitialAd.isLoaded()) {
                interstitialAd.show();
            }
            else {
                openPicker();
            }
        }
        else {
            openPicker();
        }
    }

    private void openPicker() {
        Intent i;
        // The three system types share one picker screen, told apart by RINGTONE_TYPE. Any other
        // value falls back to the call ringtone.
        switch (requestType) {
            case 1:
                i = new Intent(SettingActivity.this, SystemRingtoneActivity.class);
                i.putExtra("RINGTONE_TYPE", RingtoneManager.TYPE_RINGTONE);
                AnalyticsUtil.recordEvent(this, "ringtone_click", "call");
                break;
            case 2:
                i = new Intent(SettingActivity.this, SystemRingtoneActivity.class);
                i.putExtra("RINGTONE_TYPE", RingtoneManager.TYPE_NOTIFICATION);
                AnalyticsUtil.recordEvent(this, "ringtone_click", "notification");
                break;
            case 3:
                i = new Intent(SettingActivity.this, SystemRingtoneActivity.class);
                i.putExtra("RINGTONE_TYPE", RingtoneManager.TYPE_ALARM);
                AnalyticsUtil.recordEvent(this, "ringtone_click", "alarm");
                break;
            case 4:
                i = new Intent(SettingActivity.this, ContactActivity.class);
                AnalyticsUtil.recordEvent(this, "ringtone_click", "contacts");
                break;
            case 5:
                i = new Intent(SettingActivity.this, CustomRingtoneActivity.class);
                AnalyticsUtil.recordEvent(this, "ringtone_click", "mine");
                break;
            default:
                i = new Intent(SettingActivity.this, SystemRingtoneActivity.class);
                i.putExtra("RINGTONE_TYPE", RingtoneManager.TYPE_RINGTONE);
                AnalyticsUtil.recordEvent(this, "ringtone_click", "call");
                break;
        }
        startActivity(i);
    }

    @Override
    public void onClick(View v) {
        switch(v.getId()) {
            case R.id.layout_setting_ringtone:
                // The system sound rows need no permission and go straight to onPickRequested.
                requestType = 1;
                onPickRequested();
                break;
            case R.id.layout_setting_notification:
                requestType = 2;
                onPickRequested();
                break;
            case R.id.layout_setting_alarm:
                requestType = 3;
                onPickRequested();
                break;
            case R.id.layout_setting_contacts:
                requestType = 4;
                ensurePermissionsThen(android.Manifest.permission.READ_CONTACTS,
                        android.Manifest.permission.WRITE_CONTACTS);
                break;
            case R.id.layout_setting_mine:
                requestType = 5;
                ensurePermissionsThen(Permission.Group.STORAGE);
                break;
            case R.id.iv_back:
                finish();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        bindViews();
        initInterstitial();
        initBanner();
    }

    @Override
    protected void onDestroy() {
        // The banner's lifecycle follows the activity's: it is paused in onPause, resumed in
        // onResume and destroyed here.
        adView.destroy();
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        adView.pause();
        AnalyticsHelper.pageEnd(this);
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        adView.resume();
        AnalyticsHelper.pageStart(this);
        // The titles are refreshed on each resume to reflect any change made on another screen.
        ringtoneText.setText(getRingtoneTitle(RingtoneManager.TYPE_RINGTONE));
        notificationText.setText(getRingtoneTitle(RingtoneManager.TYPE_NOTIFICATION));
        alarmText.setText(getRingtoneTitle(RingtoneManager.TYPE_ALARM));
    }
}
