/*
 * Runs as a bound Android service that takes ad commands from client processes through a Messenger
 * and answers them through a shared cache. onCreate builds the Messenger around IncomingHandler.
 * Its handleMessage first lets a client register or drop its reply messenger for an ad id (codes 1
 * and 2). It then loads, shows, destroys or updates the interstitial and rewarded handlers stored
 * in that ad's cache entry, and sends a reply code back. A load only works after the client has
 * registered the ad id, and a show only works after a load. onCreate may also bind a companion
 * service, and onDestroy destroys every cached handler and undoes that binding.
 */
package com.facebook.ads.internal.ipc;

import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;

import androidx.annotation.UiThread;
import androidx.annotation.VisibleForTesting;

import com.RewardData;
import com.ServiceRouter;
import com.ErrorReporter;
import com.InterstitialAdHandler;
import com.StringUtils;
import com.RewardedAdapter;
import com.InterstitialRequest;
import com.SettingsProvider;
import com.AdSlot;
import com.AdCache;
import com.AdsRuntime;
import com.AdHandler;
import com.AppContextHolder;
import com.AdAdapter;
import com.AdsInitializer;
import com.RewardedRequest;
import com.RewardedAdHandler;

import java.io.Serializable;
import java.util.EnumSet;
import java.util.Iterator;
import java.util.Map;

@UiThread
public class AdsMessengerService extends Service {
    /**
     * Built in onCreate and handed out by onBind, so all clients talk to the same IncomingHandler.
     */
    public Messenger messenger;
    /**
     * Set and cleared by MessengerConnection; onDestroy reads it so it only unbinds a connection
     * that is bound.
     */
    public boolean bound;

    public final MessengerConnection connection = new MessengerConnection();


    @VisibleForTesting
    public static final class IncomingHandler extends Handler {
        public final ServiceRouter router;

        public IncomingHandler(Context context) {
            // The router supplies the context and the AdCache used below for error reports and
            // replies.
            this.router = new ServiceRouter(context);
        }

        @Override
        public final void handleMessage(Message message) {
            // Each message is expected to carry the ad id in its data bundle; the id keys the
            // cache entry for every code below.
            String adId = message.getData().getString("STR_AD_ID_KEY");
            switch (message.what) {
                // Codes 1 and 2 return at once, so they never reach the router or send a reply;
                // registering the same id again replaces the earlier entry along with any handler
                // it held.
                case 1:
                    // register the client messenger for this ad
                    AdCache.getInstance().entries.put(adId, new AdCache.CacheEntry(message.replyTo, adId));
                    return;
                case 2:
                    // Dropping an id that was never registered leaves the map unchanged.
                    AdCache.getInstance().entries.remove(adId);
                    return;
                default:
                    break;
            }
            Context context = this.router.context;
            AdCache cache = this.router.cache;
            // Stays true for every known code; only the default branch clears it, so unknown codes
            // fall through to Handler.handleMessage.
            boolean handled = true;
            switch (message.what) {
                case 1010: {
                    String placementId = message.getData().getString("STR_PLACEMENT_KEY");
                    String bidPayload = message.getData().getString("STR_BID_PAYLOAD_KEY");
                    EnumSet cacheFlags = (EnumSet) message.getData().getSerializable("SRL_INT_CACHE_FLAGS_KEY");
                    String extraHints = message.getData().getString("STR_EXTRA_HINTS_KEY");
                    // Each load message replaces the process-wide settings bundle, so the last
                    // load received wins.
                    AdsRuntime.settings = message.getData().getBundle("BUNDLE_SETTINGS_KEY");
                    InterstitialRequest request = new InterstitialRequest(context, null, placementId);
                    request.extraHints = extraHints;
                    request.bidPayload = bidPayload;
                    request.cacheFlags = cacheFlags;
                    AdCache.CacheEntry entry = AdCache.getInstance().entries.get(adId);
                    if (entry != null) {
                        AdHandler handler = entry.handler;
                        // The first load for an id creates the handler and stores it in the entry
                        // so later show and destroy codes can find it, and later loads reuse it;
                        // an entry holding a rewarded handler is left alone, but 1015 is still
                        // sent.
                        if (handler == null) {
                            InterstitialAdHandler adHandler = new InterstitialAdHandler(request, cache, adId);
                            adHandler.load(request.cacheFlags, request.bidPayload);
                            entry.handler = adHandler;
                        } else if (handler instanceof InterstitialAdHandler) {
                            ((InterstitialAdHandler) handler).load(request.cacheFlags, request.bidPayload);
                        }
                        // Reply 1015 is sent right after load is called.
                        cache.sendMessage(1015, adId, null);
                    } else {
                        // An id with no registered entry is reported as error 1012 with the "api"
                        // tag, and no reply is sent.
                        ErrorReporter.report(1012, context, new Exception(StringUtils.concat("Missing ad: ", adId)), "api");
                    }
                    break;
                }
                // Show needs an interstitial handler created by an earlier 1010; a missing entry,
                // a missing handler or a rewarded handler all lead to the error report instead of
                // reply 1016.
                case 1011: {
                    AdCache.CacheEntry entry = AdCache.getInstance().entries.get(adId);
                    AdHandler handler = entry != null ? entry.handler : null;
                    if (handler instanceof InterstitialAdHandler) {
                        ((InterstitialAdHandler) handler).show();
                        cache.sendMessage(1016, adId, null);
                    } else {
                        ErrorReporter.report(1012, context, new Exception("Missing bundle for message: " + message), "api");
                    }
                    break;
                }
                case 1012:
                    AdCache.getInstance().destroy(adId);
                    // Reply 1017 is sent without checking that the id was registered.
                    cache.sendMessage(1017, adId, null);
                    break;
                case 2000: {
                    String placementId = message.getData().getString("STR_PLACEMENT_KEY");
                    String bidPayload = message.getData().getString("STR_BID_PAYLOAD_KEY");
                    // Bundle.getBoolean yields false when the key is absent, so a client that
                    // leaves the flag out gets false.
                    Boolean failOnCacheFailure = message.getData().getBoolean("BOOL_RV_FAIL_ON_CACHE_FAILURE_KEY");
                    String extraHints = message.getData().getString("STR_EXTRA_HINTS_KEY");
                    AdsRuntime.settings = message.getData().getBundle("BUNDLE_SETTINGS_KEY");
                    RewardedRequest request = new RewardedRequest(context, placementId, null);
                    request.extraHints = extraHints;
                    request.bidPayload = bidPayload;
                    request.failOnCacheFailure = failOnCacheFailure;
                    // Reward data is applied only when the bundle holds a RewardData; any other
                    // value, or none, leaves the request's reward unset.
                    Serializable reward = message.getData().getSerializable("SRL_RV_REWARD_DATA_KEY");
                    if (reward instanceof RewardData) {
                        request.rewardData = (RewardData) reward;
                    }
                    AdCache.CacheEntry entry = AdCache.getInstance().entries.get(adId);
                    if (entry != null) {
                        AdHandler handler = entry.handler;
                        // Same reuse rule as the interstitial load: a first load stores a new
                        // RewardedAdHandler, an interstitial handler in the entry is left alone,
                        // and reply 2010 is still sent.
                        if (handler == null) {
                            RewardedAdHandler adHandler = new RewardedAdHandler(request, cache, adId);
                            adHandler.load(request.bidPayload, request.failOnCacheFailure);
                            entry.handler = adHandler;
                        } else if (handler instanceof RewardedAdHandler) {
                            ((RewardedAdHandler) handler).load(request.bidPayload, request.failOnCacheFailure);
                        }
                        cache.sendMessage(2010, adId, null);
                    } else {
                        ErrorReporter.report(1012, context, new Exception(StringUtils.concat("Missing ad: ", adId)), "api");
                    }
                    break;
                }
                case 2001: {
                    AdCache.CacheEntry entry = AdCache.getInstance().entries.get(adId);
                    AdHandler handler = entry != null ? entry.handler : null;
                    if (handler instanceof RewardedAdHandler) {
                        ((RewardedAdHandler) handler).show(message.getData().getInt("INT_RV_APP_ORIENTATION_KEY", 0));
                        cache.sendMessage(2011, adId, null);
                    } else {
                        ErrorReporter.report(1012, context, new Exception(StringUtils.concat("Missing ad: ", adId)), "api");
                    }
                    break;
                }
                case 2002:
                    AdCache.getInstance().destroy(adId);
                    cache.sendMessage(2012, adId, null);
                    break;
                // Updates the reward of an existing rewarded handler: when the bundle holds
                // RewardData the request takes it, and a loaded ad also pushes it into its slot's
                // adapter.
                case 2003: {
                    AdCache.CacheEntry entry = AdCache.getInstance().entries.get(adId);
                    AdHandler handler = entry != null ? entry.handler : null;
                    if (handler instanceof RewardedAdHandler) {
                        RewardedAdHandler adHandler = (RewardedAdHandler) handler;
                        Serializable reward = message.getData().getSerializable("SRL_RV_REWARD_DATA_KEY");
                        if (reward instanceof RewardData) {
                            RewardData rewardData = (RewardData) reward;
                            adHandler.request.rewardData = rewardData;
                            // a loaded ad also passes the reward on to its adapter
                            if (adHandler.loaded) {
                                AdSlot slot = adHandler.adSlot;
                                AdAdapter adapter = slot.adapter;
                                if (adapter == null) {
                                    // These IllegalStateExceptions are not caught in
                                    // handleMessage, so they propagate out of it to the Looper.
                                    throw new IllegalStateException("no adapter ready to set reward on");
                                }
                                // 6 is the rewarded video ad type
                                if (adapter.getAdType() != 6) {
                                    throw new IllegalStateException("can only set on rewarded video ads");
                                }
                                ((RewardedAdapter) slot.adapter).rewardData = rewardData;
                            }
                        }
                    } else {
                        ErrorReporter.report(1012, context, new Exception(StringUtils.concat("Missing ad: ", adId)), "api");
                    }
                    break;
                }
                default:
                    handled = false;
                    break;
            }
            if (!handled) {
                // The base Handler.handleMessage does nothing, so unknown codes are dropped.
                super.handleMessage(message);
            }
        }
    }

    /**
     * Tracks whether the companion service binding is live so onDestroy knows whether to unbind.
     */
    private class MessengerConnection implements ServiceConnection {
        @Override // android.content.ServiceConnection
        public final void onServiceConnected(ComponentName name, IBinder service) {
            bound = true;
        }

        @Override // android.content.ServiceConnection
        public final void onServiceDisconnected(ComponentName name) {
            bound = false;
            // Unbinding here ends the binding, so onServiceConnected is not called again if the
            // companion service restarts.
            unbindService(connection);
        }
    }

    @Override // android.app.Service
    public final void onCreate() {
        AdsRuntime.initialized = true;
        // Locking on AdsInitializer.class makes the check of AppContextHolder.context and the
        // initialize call one step, so two threads cannot both see it unset at once and both
        // initialize.
        synchronized (AdsInitializer.class) {
            if (AppContextHolder.context == null) {
                Context context = getApplicationContext();
                // The application context is stored only when available, yet initialize runs even
                // when it is null.
                if (context != null) {
                    AppContextHolder.context = context.getApplicationContext();
                }
                AdsInitializer.initialize(context);
            }
        }
        AdsInitializer.attach(this);

        // The messenger is created before the settings check so onBind has a binder even when the
        // companion binding is turned off.
        this.messenger = new Messenger(new IncomingHandler(getApplicationContext()));
        // The binding is on by default; only a stored false for this setting skips it.
        if (!SettingsProvider.get(getApplicationContext()).getBoolean("adnw_enable_circular_process_binding", true)) {
            return;
        }


        Intent serviceIntent = new Intent(getApplicationContext(), AdsProcessPriorityService.class);
        // Flag 1 is Context.BIND_AUTO_CREATE, which starts the companion service if needed; bound
        // only turns true once onServiceConnected fires.
        bindService(serviceIntent, this.connection, 1);
    }

    @Override // android.app.Service
    public final void onDestroy() {
        AdCache cache = AdCache.getInstance();
        // Removing through the iterator lets the loop empty the map while walking it, destroying
        // each handler before its entry goes.
        Iterator<Map.Entry<String, AdCache.CacheEntry>> iter = cache.entries.entrySet().iterator();
        while (iter.hasNext()) {
            AdHandler handler = iter.next().getValue().handler;
            if (handler != null) {
                handler.destroy();
            }
            iter.remove();
        }
        // unbindService throws IllegalArgumentException for a connection that is not bound, hence
        // the check.
        if (this.bound) {
            unbindService(this.connection);
        }
    }

    @Override // android.app.Service
    public final IBinder onBind(Intent intent) {
        // Each client gets the binder of the one Messenger built in onCreate, which the system
        // runs before onBind.
        return this.messenger.getBinder();
    }
}
