/*
 * Base screen that inflates a layout chosen by a subclass and drives an optional banner ad,
 * through the shared AdManager, in the view with id adView. The container's tag is the key for
 * every lookup. onResume, onPause and onDestroy read it, set the lifecycle state to 1, 2 and 3
 * respectively, and fetch the AdHolder entry stored for that tag. Each handler then takes one of
 * two paths. The cached path applies when caching is on and the holder is not exclusive: ad views
 * are taken out of the container on pause and re-shown or reloaded on resume. The per-screen path
 * covers every other case: the ad view stays in this container and is paused, resumed or destroyed
 * there.
 */
package com.free.ringtone.maker.mp3.cutter.record.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

import com.AdEventListener;
import com.Logger;
import com.free.ringtone.maker.mp3.cutter.record.R;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.AdRefreshRunnable;
import com.AdHolder;
import com.AdViewUtils;
import com.AdEntry;
import com.AdManager;
import com.AdLifecycle;
import com.AdViewRecycler;
import com.AdUnitId;
import com.lanmetor.PolicyActivity;
import com.AdConfig;
import com.AppState;
import com.AdPostRunnable;

import java.lang.ref.WeakReference;

public abstract class BaseActivity extends PolicyActivity implements AdLifecycle {
    /**
     * Null when the layout has no adView view. Every ad step below checks this first.
     */
    @Nullable
    public LinearLayout adContainer;
    /**
     * Layout resource that onCreate inflates; each subclass supplies it.
     */
    public abstract int layoutId();

    /**
     * Does nothing before onCreate has looked up the container, or when there is no container.
     * Otherwise it requests a medium-rectangle banner for the configured unit under adTag. It
     * passes the container twice to the holder and uses a callback that ignores all events.
     */
    public final void loadBannerAd(String adTag) {
        if (adContainer != null) {
            AdManager adManager = AdManager.instance;
            AdUnitId adUnitId = AdConfig.bannerUnit;
            AdSize adSize = AdSize.MEDIUM_RECTANGLE;
            AdLoadCallback callback = new AdLoadCallback();
            adManager.loadAd(this, new AdHolder(adUnitId, adTag, adContainer, adSize, adContainer), callback);
        }
    }

    /**
     * Sets the content view before finding the container, so ad calls work only after this runs.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(layoutId());
        adContainer = findViewById(R.id.adView);
    }

    /**
     * Tears down this screen's ad first; super.onDestroy runs only after all ad cleanup.
     */
    @Override
    public void onDestroy() {
        if (adContainer != null) {
            AdManager adManager = AdManager.instance;
            LinearLayout adContainer = this.adContainer;
            adManager.getClass();
            Logger.log(new byte[]{},
                    new byte[]{});
            // Without a tag there is no key to look up, so nothing is torn down.
            if (adContainer.getTag() != null) {
                String tag = adContainer.getTag().toString();
                adManager.setLifecycleState(tag, 3);
                AdEntry adEntry;
                // The entry is removed while holding the manager's monitor, so later lookups for
                // this tag find nothing.
                synchronized (adManager) {
                    adEntry = adManager.adEntries.remove(tag);
                }
                AdHolder adHolder = (AdHolder) adEntry;
                AdViewUtils.clear(adContainer);
                // No holder: only the AdView found inside the container is unhooked, destroyed and
                // removed.
                if (adHolder == null) {
                    AdView adView = AdManager.findAdView(adContainer);
                    if (adView != null) {
                        adView.setAdListener(null);
                        adView.destroy();
                    }
                    AdManager.removeAdViews(adContainer);
                } else {
                    adManager.cancelRefresh(tag);
                    AdView adView = (AdView) adManager.getAdView(adHolder.adUnit, tag);
                    // True when caching is off or the holder is exclusive; false selects the
                    // cached path.
                    boolean isDetach = !AdManager.getConfig().cacheEnabled || adHolder.isExclusive();
                    if (!isDetach) {
                        // On the cached path the ad is torn down only when its unit has no load in
                        // progress. In that case the view is destroyed, and the unit's load,
                        // loaded ad, current listener, view and record are cleared before the unit
                        // is reset.
                        if (!adManager.isLoading(adHolder.adUnit)) {
                            if (adView != null) {
                                adView.pause();
                                adView.setAdListener(null);
                                adView.destroy();
                            }
                            adManager.cancelLoad(adHolder.adUnit);
                            adManager.clearLoaded(adHolder.adUnit);
                            adManager.setCurrentListener(null);
                            Logger.log(new byte[]{},
                                    new byte[]{});
                            adManager.removeAdView(adHolder.adUnit, tag);
                            adManager.removeRecord(adHolder.adUnit, tag);
                            adManager.resetUnit(adHolder.adUnit);


                        } else {
                            // A load is still running for the unit, so the cached state is left as
                            // it is.
                            Logger.log(new byte[]{},
                                    new byte[]{});
                        }
                    } else {
                        // Per-screen path: cancels any load, destroys whatever AdView sits in the
                        // container, and drops the view and record for this tag.
                        adManager.cancelLoad(adHolder.adUnit);
                        AdView containerAdView = AdManager.findAdView(adContainer);
                        if (containerAdView != null) {
                            containerAdView.pause();
                            containerAdView.setAdListener(null);
                            containerAdView.destroy();
                        }
                        adManager.removeAdView(adHolder.adUnit, tag);
                        adManager.removeRecord(adHolder.adUnit, tag);


                    }
                    // Steps shared by both holder paths: forget the tag, empty the container, and
                    // clear the tags on the weakly held views while dropping those references.
                    // Then remove the tag's listener, reset activeIndex and hand the container to
                    // the recycler.
                    adManager.removeTag(tag);
                    AdManager.removeAdViews(adContainer);
                    if (adHolder.containerRef != null) {
                        ((ViewGroup) adHolder.containerRef.get()).setTag(null);
                        adHolder.containerRef = null;
                    }
                    if (adHolder.viewRef != null) {
                        ((View) adHolder.viewRef.get()).setTag(null);
                        adHolder.viewRef = null;
                    }
                    adManager.removeListener(tag);
                    adManager.activeIndex = -1;
                    AdViewRecycler.instance.recycle(adContainer);
                }
            }
        }
        super.onDestroy();
    }

    /**
     * Pauses rather than destroys, so the holder stays registered and onResume finds it by the
     * same tag.
     */
    @Override
    public final void onPause() {
        super.onPause();
        if (adContainer != null) {
            AdManager adManager = AdManager.instance;
            LinearLayout adContainer = this.adContainer;
            adManager.getClass();
            Logger.log(new byte[]{},
                    new byte[]{});
            if (adContainer.getTag() != null) {
                String tag = adContainer.getTag().toString();
                adManager.setLifecycleState(tag, 2);
                AdHolder adHolder = (AdHolder) adManager.getEntry(tag);
                if (adHolder != null) {
                    AdView adView = (AdView) adManager.getAdView(adHolder.adUnit, tag);
                    if (adView != null) {
                        adView.pause();
                    }
                    // Refresh stops here, and onResume decides again whether to refresh or reload.
                    adManager.stopRefresh(adHolder.adUnit, tag);
                    boolean isDetach = !AdManager.getConfig().cacheEnabled || adHolder.isExclusive();
                    if (!isDetach) {
                        // Cached path: ad views leave the container. The unit's loading-state
                        // entry is dropped only when it is FALSE, and a TRUE entry stays. The
                        // check and the removal happen under the manager's lock.
                        AdManager.removeAdViews(adContainer);
                        synchronized (adManager.lock) {
                            if (adManager.loadingStates.get(adHolder.adUnit) != null) {
                                if (Boolean.FALSE.equals(adManager.loadingStates.get(adHolder.adUnit))) {
                                    adManager.loadingStates.remove(adHolder.adUnit);
                                }
                            }
                        }


                    } else {
                        // Per-screen path: the ad stays in the container, but the container is
                        // hidden (GONE) and the ad paused. onResume makes the container visible
                        // again.
                        AdView containerAdView = AdManager.findAdView(adContainer);
                        if (containerAdView != null) {
                            if (adContainer.isShown()) {
                                adContainer.setVisibility(View.GONE);
                            }
                            containerAdView.pause();
                        }
                    }
                    adManager.activeIndex = -1;

                }
            }
        }
    }

    /**
     * Re-attaches or reloads the ad for the container's tag. AppState is marked active first, even
     * when the container has no tag.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (adContainer != null) {
            AdManager adManager = AdManager.instance;
            LinearLayout adContainer = this.adContainer;
            adManager.getClass();
            Logger.log(new byte[]{},
                    new byte[]{});
            AppState appState = AppState.instance;
            appState.markActive();
            if (adContainer.getTag() == null) {
                Logger.log(new byte[]{},
                        new byte[]{});
            } else {
                String tag = adContainer.getTag().toString();
                adManager.setLifecycleState(tag, 1);
                adManager.bindContainer(adContainer, tag);
                AdHolder adHolder = (AdHolder) adManager.getEntry(tag);
                if (adHolder == null) {
                    Logger.log(new byte[]{},
                            new byte[]{});
                } else {
                    // The weak reference is renewed on every resume, so onDestroy clears the tag
                    // on this container.
                    adHolder.containerRef = new WeakReference<>(adContainer);
                    AdView adView = (AdView) adManager.getAdView(adHolder.adUnit, tag);
                    if (adView != null) {
                        adView.resume();
                    }
                    if (AdManager.getConfig().cacheEnabled && !adHolder.isExclusive()) {
                        Logger.log(new byte[]{},
                                new byte[]{});
                        boolean needReload = false;
                        AdManager.getConfig().getClass();
                        // && binds tighter than ||, so a reload is needed when the ad is older
                        // than reloadInterval, or when its state is 1 and shouldRefresh agrees.
                        // Example: loadedAt 10,000 and now 50,000 give 40,000, which exceeds a
                        // reloadInterval of 30,000, so needReload becomes true.
                        if (System.currentTimeMillis() - adHolder.adUnit.loadedAt > AdManager.getConfig().reloadInterval
                                || adManager.getAdState(adHolder.adUnit, tag) == 1 && adManager.shouldRefresh(adHolder)) {
                            needReload = true;
                        }
                        String adTagCache = adManager.getOwnerTag(adHolder.adUnit);
                        // This tag's listener is made the manager's current listener before the
                        // show or load calls below.
                        if (adManager.getCurrentListener() != adManager.getTagListener(tag)) {
                            adManager.setCurrentListener((AdEventListener) adManager.getTagListener(tag));
                        }
                        // The early exits apply only when this tag owns the unit. Any other owner
                        // falls through to a fresh load.
                        if (tag.equals(adTagCache)) {
                            int adStatus = adManager.getAdState(adHolder.adUnit, tag);
                            // State 0 ends the resume here, with no show and no load.
                            if (adStatus == 0) {
                                return;
                            }
                            if (!needReload) {
                                if (AdManager.containsAdView(adContainer, adView)) {
                                    return;
                                }
                                AdView containerAdView = AdManager.findAdView(adContainer);
                                if (containerAdView == null) {
                                    // Empty container with state 1: the ad is shown unless its
                                    // unit is still loading, with refresh cancelled first. An
                                    // AdPostRunnable is posted in either case. Any other state
                                    // leaves the container empty.
                                    if (adManager.getAdState(adHolder.adUnit, tag) == 1) {
                                        Logger.log(new byte[]{},
                                                new byte[]{});
                                        if (!adManager.isLoading(adHolder.adUnit)) {
                                            adManager.cancelRefresh(tag);
                                            adManager.showAd(appState.getCurrentActivity(), adHolder,
                                                    (AdEventListener) adManager.getTagListener(tag));
                                        }
                                        adContainer.post(new AdPostRunnable(adManager, tag, adView, adContainer, 9));
                                    }
                                    return;
                                }
                            }
                        }
                        // Reached when the tag does not own the unit, when a reload is needed, or
                        // when the container holds some other AdView. Refresh stops and the holder
                        // is flagged to force a load, carrying whether a reload was due.
                        adManager.stopRefresh(adHolder.adUnit, tag);
                        adHolder.needsReload = needReload;
                        adHolder.forceLoad = true;
                        adManager.loadAd(adContainer.getContext(), adHolder,
                                (AdEventListener) adManager.getTagListener(tag));
                    } else {
                        Logger.log(new byte[]{},
                                new byte[]{});
                        adManager.stopRefresh(adHolder.adUnit, tag);
                        // Per-screen path: an AdView already in the container takes precedence
                        // over the manager's view for this tag.
                        AdView containerAdView = AdManager.findAdView(adContainer);
                        if (containerAdView != null) {
                            adView = containerAdView;
                        } else {
                            // With no AdView in the container, an AdRefreshRunnable is posted only
                            // when the manager's view is not there and the state is 1.
                            if (!AdManager.containsAdView(adContainer, adView) && adManager.getAdState(adHolder.adUnit, tag) == 1) {
                                adContainer.post(new AdRefreshRunnable(adManager, adContainer, adView, 13));
                            }
                        }
                        if (adView != null) {
                            // Undoes the GONE set in onPause before the ad resumes.
                            if (!adContainer.isShown()) {
                                adContainer.setVisibility(View.VISIBLE);
                            }
                            adView.resume();
                            boolean isRefresh = false;
                            // On this path a non-exclusive holder means caching is off. Such
                            // holders refresh only when the state is 1 and shouldRefresh agrees.
                            if (!adHolder.isExclusive()) {
                                AdManager.getConfig().getClass();
                                int currentStatus = adManager.getAdState(adHolder.adUnit, tag);
                                if (currentStatus == 1) {
                                    if (adManager.shouldRefresh(adHolder)) {
                                        isRefresh = true;
                                    }
                                }
                            } else {
                                // Exclusive holders refresh when isRefreshDue says so, and
                                // otherwise under the same state-1 and shouldRefresh test.
                                if (!adManager.isRefreshDue(adHolder.adUnit, tag)) {
                                    AdManager.getConfig().getClass();
                                    int currentStatus = adManager.getAdState(adHolder.adUnit, tag);
                                    if (currentStatus == 1) {
                                        if (adManager.shouldRefresh(adHolder)) {
                                            isRefresh = true;
                                        }
                                    }
                                } else {
                                    isRefresh = true;
                                }
                            }
                            if (isRefresh) {
                                Logger.log(new byte[]{},
                                        new byte[]{});
                                adManager.refreshAd(adHolder, adView);
                            }
                        }
                    }
                }
            }
        }
    }

}
