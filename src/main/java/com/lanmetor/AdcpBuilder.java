/*
 * Creates a Google Mobile Ads interstitial and attaches a listener that can show it as soon as it
 * loads and can request a fresh one after each close. It starts the first load before returning
 * the ad.
 */
package com.lanmetor;

import android.content.Context;
import android.util.Log;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

class AdcpBuilder {

    static InterstitialAd buildInterstitial(Context context, String adUnitId, final boolean showOnLoad, final boolean reloadOnClose) {
        Log.d("#sdk-AdcpBuilder#", "buildAdcp AD build..");
        final InterstitialAd ad = new InterstitialAd(context);
        ad.setAdUnitId(adUnitId);

        ad.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                super.onAdClosed();
                if (reloadOnClose) {
                    // The same ad object is reloaded, so when reloadOnClose is true a new ad
                    // starts loading after each close.
                    ad.loadAd(new AdRequest.Builder().build());
                }
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                if (showOnLoad) {
                    ad.show();
                }
            }
        });
        // The first request is sent here, so the returned ad may still be loading; callers must
        // check isLoaded before calling show.
        ad.loadAd(new AdRequest.Builder().build());

        return ad;
    }
}
