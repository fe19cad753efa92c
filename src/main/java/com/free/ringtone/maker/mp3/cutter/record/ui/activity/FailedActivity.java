/*
 * Shows a failure screen: the title is the FAILED_FROM intent extra, which CutterActivity fills
 * with its complete_cutter string, and a medium-rectangle banner appears below it. The banner view
 * follows the activity's pause, resume and destroy, and onBtnBackClick closes the screen.
 */
package com.free.ringtone.maker.mp3.cutter.record.ui.activity;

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
import com.AnalyticsHelper;

/**
 * Screen shown when an operation fails.
 */

public class FailedActivity extends AppCompatActivity {
    private AdView adView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_failed);
        showTitle();

        initBannerAd();
    }

    private void showTitle() {
        String message = getIntent().getStringExtra("FAILED_FROM");
        TextView textView = findViewById(R.id.tv_title);
        textView.setText(message);
    }

    //region Ads handler
    private void initBannerAd() {
        // The container is made visible only when the banner reports onAdLoaded.
        final LinearLayout adLayout = findViewById(R.id.adView);
        adView = new AdView(this);
        adView.setAdUnitId("YOUR_FAILED_BANNER_AD_UNIT_ID");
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
    //endregion

    public void onBtnBackClick(View view) {
        // Public and taking a View, the signature an android:onClick layout attribute requires.
        finish();
    }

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
    }
}
