/*
 * Static entry points that set up a reloading interstitial and then show either that ad or a
 * promotion dialog. initAds must run before showPromote for the ad branch to work, because thirdAd
 * is the static state the two share.
 */
package com.lanmetor;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.AdHost;
import com.AnalyticsUtil;
import com.InterstitialChecker;
import com.PromoteCoreUtil;
import com.PromoteInfo;

import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;

public class PromoteSdk {

    /**
     * Set only by initAds; until then the checker below reports no ad.
     */
    private static InterstitialAd thirdAd;

    public static void initPromote(Context context) {
    }

    public static void initAds(AdHost context, String interstitialId, final String adAppId) {
        // The host is tagged with the "remote" source before the ads are set up.
        context.setSource("remote");
        // The app ID and the ad unit ID are built by appending the given suffixes to fixed
        // publisher prefixes.
        MobileAds.initialize(context.getApplicationContext(), "ca-app-pub-0000000000000000~" + adAppId);
        // With showOnLoad false and reloadOnClose true, the ad waits for showPromote to show it
        // and starts loading again after each close.
        thirdAd = AdcpBuilder.buildInterstitial(context, "ca-app-pub-0000000000000000/" + interstitialId, false, true);
    }

    public static void showPromote(final Activity activity) {
        // The checker's isLoaded does more than test: when an ad is ready it shows it, and it
        // returns true only in that case.
        PromoteInfo promoteInfo = PromoteCoreUtil.getPromote(activity, 0, new InterstitialChecker() {
            @Override
            public boolean isLoaded() {
                Log.d("#sdk-PromoteSdk#", "showThirdAdIfNecessary");
                if (thirdAd != null && thirdAd.isLoaded()) {
                    Log.d("#sdk-PromoteSdk#", "showThirdAd");
                    thirdAd.show();
                    return true;
                }
                Log.d("#sdk-PromoteSdk#", "showThirdAd fail");
                return false;
            }
        }, "vava_default");

        if (promoteInfo != null) {
            PromoteDialog dialog = new PromoteDialog(activity);
            // show() comes before bindInfo because the dialog finds its views in onCreate. Nothing
            // is shown while the activity is finishing.
            if (!activity.isFinishing()) {
                dialog.show();
                dialog.bindInfo(promoteInfo);
                AnalyticsUtil.recordEvent(activity, "enter", "show", promoteInfo.getPackage());
            }
        }
    }
}
