// Stand-in for Google Mobile Ads' AdListener: callbacks that the stand-in ads never fire.
package com.google.android.gms.ads;

/**
 * Only two callbacks here; the library's AdListener also has onAdFailedToLoad, onAdOpened and
 * others.
 */
public abstract class AdListener {
    public void onAdLoaded() {
    }

    public void onAdClosed() {
    }
}
