/*
 * Ad event listener that ignores every event it overrides: a close, a failed load and a successful
 * load all do nothing, so loads started with it get no follow-up here.
 */
package com.free.ringtone.maker.mp3.cutter.record.ui.activity;

import androidx.annotation.Nullable;

import com.AdEventListener;
import com.AdError;
import com.AdResult;

public final class AdLoadCallback extends AdEventListener {
    @Nullable
    @Override
    public final void onAdClosed() {
    }

    @Override
    public final void onAdFailed(AdError e) {
    }

    @Override
    public final void onAdLoaded(AdResult result) {
    }
}
