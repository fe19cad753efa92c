/*
 * Home screen with four buttons. A click stores its choice in selectedBtn (1 cutter, 2 record, 3
 * merger, 4 mine), and cutter and merger first require storage permission. openWithAd shows the
 * interstitial on odd-numbered opens when one is loaded, and the chosen screen then opens from the
 * ad's close callback; otherwise openSelectedActivity runs directly. onCreate also runs the
 * first-open policy or promote flow, sets the content height, the feedback link and the banner.
 */
package com.free.ringtone.maker.mp3.cutter.record.ui.activity;

import android.content.Intent;
import android.graphics.Paint;
import android.graphics.Point;
import android.os.Bundle;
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
import com.FeedbackHelper;
import com.lanmetor.PolicyActivity;
import com.lanmetor.PromoteSdk;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.Permission;

public class MainActivity extends PolicyActivity implements View.OnClickListener {

    private InterstitialAd interstitialAd;
    private AdView adView;

    /**
     * Read later by openSelectedActivity, possibly from the ad close callback; its value 0 before
     * any click falls to the default case, which opens LocalActivity.
     */
    private int selectedBtn;
    /**
     * Counts opens for this activity instance only, so the ad alternation restarts when the
     * activity is recreated.
     */
    private int openCount = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // The promote screen is shown only when showPolicyIfFirstOpen returns false; accepting the
        // policy triggers nothing here.
        if(!showPolicyIfFirstOpen(new OnPolicyAcceptedListener() {
            @Override
            public void onAccepted() {

            }
        })){
            PromoteSdk.showPromote(MainActivity.this);
        }

        adjustContentHeight();
        setupFeedback();
        initInterstitialAd();
        initBannerAd();
    }

    private void adjustContentHeight(){
        LinearLayout content = findViewById(R.id.main_content);
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) content.getLayoutParams();
        Point size = new Point();
        getWindowManager().getDefaultDisplay().getSize(size);
        // Integer math multiplies before dividing: a display 1920 px tall gives 1440.
        layoutParams.height = size.y * 3 / 4;

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_cutter:
                selectedBtn = 1;
                checkPermissionThenOpen();
                break;
            case R.id.btn_record:
                selectedBtn = 2;
                openWithAd();
                break;
            case R.id.btn_merger:
                selectedBtn = 3;
                checkPermissionThenOpen();
                break;
            case R.id.btn_mine:
                selectedBtn = 4;
                openWithAd();
                break;
            default:
                break;
        }
    }

    private void setupFeedback() {
        // Text appended to feedback messages: the app name, the version name, then a colon.
        final String feedbackAppend = getResources().getString(R.string.app_name)
                + ", app version " + AnalyticsUtil.getVersionName(this) + " :";
        TextView feedbackTextView = findViewById(R.id.tvFeedback);
        feedbackTextView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        feedbackTextView.setOnClickListener(l -> {
            FeedbackHelper.sendFeedback(this, feedbackAppend);
        });
    }

    private void initInterstitialAd() {
        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId("YOUR_MAIN_INTERSTITIAL_AD_UNIT_ID");
        AdRequest adRequest = new AdRequest.Builder().build();
        interstitialAd.loadAd(adRequest);
        interstitialAd.setAdListener(new AdListener() {
            // Closing the ad reloads one for a later open, then opens the screen the user picked.
            @Override
            public void onAdClosed() {
                super.onAdClosed();
                AdRequest adRequest = new AdRequest.Builder().build();
                interstitialAd.loadAd(adRequest);
                openSelectedActivity();

            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
            }
        });
    }

    private void initBannerAd() {
        final LinearLayout adLayout = findViewById(R.id.adView);
        adView = new AdView(this);
        adView.setAdUnitId("YOUR_MAIN_BANNER_AD_UNIT_ID");
        adView.setAdSize(AdSize.MEDIUM_RECTANGLE);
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

    //region Check permission
    private void checkPermissionThenOpen() {
        if (AndPermission.hasPermissions(this, Permission.Group.STORAGE)) {
            openWithAd();
        } else {
            RingtoneUtils.requestPermissions(this, new RingtoneUtils.SimplePermissionCallback() {
                @Override
                public void onGranted() {
                    super.onGranted();
                    openWithAd();
                }
            }, Permission.Group.STORAGE);
        }
    }

    private void openWithAd() {
        openCount++;
        // The first open shows the ad if it is loaded, the second opens directly, and the third
        // shows it again. The count advances even when no ad was ready.
        if (openCount % 2 == 1) {
            if (interstitialAd.isLoaded()) {
                interstitialAd.show();
            } else {
                openSelectedActivity();
            }
        } else {
            openSelectedActivity();
        }
    }

    private void openSelectedActivity() {
        Class newActivity;
        Intent intent;

        // The case label picks the target screen, and each records a main_click event with the
        // button's name.
        switch (selectedBtn) {
            case 1: {
                newActivity = LocalActivity.class;
                // Event Logging for Cutter button.
                AnalyticsUtil.recordEvent(this, "main_click", "cutter");
                break;
            }
            case 2: {
                newActivity = RecordActivity.class;
                // Event Logging for Record button.
                AnalyticsUtil.recordEvent(this, "main_click", "record");
                break;
            }
            case 3: {
                newActivity = MergerActivity.class;
                // Event Logging for Merge button.
                AnalyticsUtil.recordEvent(this, "main_click", "merger");
                break;
            }
            case 4: {
                newActivity = SettingActivity.class;
                // Event Logging for Mine button.
                AnalyticsUtil.recordEvent(this, "main_click", "mine");
                break;
            }
            default: {
                newActivity = LocalActivity.class;
                // Event Logging for Cutter button.
                AnalyticsUtil.recordEvent(this, "main_click", "cutter");
            }
        }
        intent = new Intent(this, newActivity);
        startActivity(intent);
    }
    //endregion

    @Override
    protected void onDestroy() {
        adView.destroy();
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        adView.pause();
        AnalyticsHelper.onPause(this);
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        adView.resume();
        AnalyticsHelper.onResume(this);
        // initPromote is called on every resume, not only on the first one.
        PromoteSdk.initPromote(MainActivity.this);
    }
}
