/*
 * Loads, shows and refreshes a banner for one activity. start() records the activity and position
 * weakly and starts a repeating timer. Each tick reloads while the activity is active and tears
 * everything down once it is destroyed. Each response replaces the previous banner and tries
 * networks in order. An adapter failure or a thrown request moves on to the next network, and a
 * success stores the adapter and notifies the app. Errors go through handleError, which reloads on
 * a new error and reports one seen twice. When no suitable listener is registered, pendingNotify
 * holds the outcome until resume().
 */
package com.braleno.sdk.banner;

import android.app.Activity;

import com.braleno.sdk.AMSDK;
import com.braleno.sdk.AdLoader;
import com.braleno.sdk.adapter.AdAdapterBase;
import com.braleno.sdk.adapter.AdAdapterFactory;
import com.braleno.sdk.adapter.AdAdapterListener;
import com.braleno.sdk.adapter.BannerAdapter;
import com.braleno.sdk.exception.InvalidActivityException;
import com.braleno.sdk.exception.MediationException;
import com.braleno.sdk.exception.NoNetworkException;
import com.braleno.sdk.listeners.AMBannerListener;
import com.braleno.sdk.listeners.AdListener;
import com.braleno.sdk.listeners.OnFailedToLoad;
import com.braleno.sdk.listeners.OnLoadedListener;
import com.braleno.sdk.models.AMError;
import com.braleno.sdk.models.AdFormat;
import com.braleno.sdk.models.AdResponse;
import com.braleno.sdk.utils.ActivityChecks;
import com.braleno.sdk.utils.Logger;
import com.braleno.sdk.utils.RepeatingTimer;

import java.lang.ref.WeakReference;

public class BannerAdLoader extends AdLoader {
    private static final String logTag = BannerAdLoader.class.getSimpleName();

    /**
     * Held weakly so the loader keeps neither the adapter nor the activity alive; both may read as
     * null at any time.
     */
    private WeakReference<BannerAdapter> bannerRef;
    private WeakReference<Activity> activityRef;
    private RepeatingTimer refreshTimer;
    private Integer position;
    private Exception lastError;
    /**
     * Set when a load or failure could not be delivered because no listener of the needed kind was
     * registered.
     */
    private boolean pendingNotify = false;

    public BannerAdLoader() {
        super(AdFormat.BANNER);
    }

    public void start(Activity activity, int position) {
        activityRef = new WeakReference<>(activity);
        this.position = position;

        // Only the first start() builds the timer; later calls just update the activity and
        // position.
        if (refreshTimer == null) {
            refreshTimer = new RepeatingTimer(timerListener, 20000, 0);
            refreshTimer.start();
        }
    }

    @Override
    protected void onAdResponse() {
        // A response that arrives after destroy() is dropped.
        if (activityRef == null) return;

        if (!hasNetworks()) {
            handleError(new NoNetworkException());
            return;
        }

        // The previous banner is detached and destroyed before any new network is asked, so two
        // banners are never attached at once.
        BannerAdapter adapter = bannerRef == null ? null : bannerRef.get();
        if (adapter != null) {
            adapter.removeBannerView();
            adapter.destroy();
        }

        loadNextBanner();
    }

    /**
     * Each thrown request advances the cursor before recursing, so the recursion ends once the
     * list runs out, with a NoNetworkException.
     */
    private void loadNextBanner() {
        if (!hasNextNetwork()) {
            handleError(new NoNetworkException());
            return;
        }

        AdResponse.MediationNetwork network = nextNetwork();
        try {
            Logger.info(logTag, "Requesting ad from " + network.networkName);
            requestBanner(network);
        } catch (Throwable e) {
            Logger.warn(logTag, "Error load banner: " + (network != null ? network.getDescription() : null) + "\n" + Logger.getStackTrace(e));
            loadNextBanner();
        }
    }

    @Override
    protected void onLoadError(MediationException e) {
        handleError(e);
    }

    /**
     * Anything thrown here is caught by loadNextBanner, which moves on to the next network.
     */
    private synchronized void requestBanner(AdResponse.MediationNetwork network) {
        if (network == null) {
            throw new IllegalStateException("Invalid arguments can't find or even create banner ad");
        } else if (network.adFormat != AdFormat.BANNER) {
            throw new IllegalStateException("Wrong ad type, expected "
                    + AdFormat.BANNER.name());
        }

        AdAdapterBase adapterBase = AdAdapterFactory.createBannerAdapter(adListener, network);
        if (adapterBase == null || !(adapterBase instanceof BannerAdapter)) {
            throw new RuntimeException("No adapter found for " + network.networkName);
        }

        // The start tracker fires before the activity check, so it fires even when the request
        // then fails with InvalidActivityException.
        adapterBase.fireStartTracker();
        Activity activity = activityRef == null ? null : activityRef.get();
        if (activity == null)
            handleError(new InvalidActivityException());
        else
            ((BannerAdapter) adapterBase).showBanner(activity, position);
    }

    // The same error seen twice in a row is reported; a new one triggers another load.
    private void handleError(Exception exception) {
        Logger.warn(logTag, Logger.getStackTrace(exception));

        // MediationExceptions are equal by class and message; other exceptions only to themselves,
        // so a new one causes another load.
        if (lastError != null && lastError.equals(exception)) {
            AdListener listener = AMSDK.getListener(AdFormat.BANNER);
            if (listener instanceof OnFailedToLoad) {
                // Cleared so that the next failure starts a fresh two-step cycle.
                lastError = null;
                pendingNotify = false;
                AMError error = toErrorCode(exception);
                ((OnFailedToLoad) listener).onFailed(error);
            } else {
                pendingNotify = true;
            }
        } else {
            lastError = exception;
            // load() returns early while a request is running, so in that case the stored error
            // simply waits for a later comparison.
            load();
        }
    }

    /**
     * If the listener cannot receive onLoaded, the flag lets resume() deliver it later.
     */
    private void notifyLoaded() {
        AdListener listener = AMSDK.getListener(AdFormat.BANNER);
        if (listener instanceof OnLoadedListener) {
            pendingNotify = false;
            ((OnLoadedListener) listener).onLoaded();
        } else {
            pendingNotify = true;
        }
    }

    private RepeatingTimer.Listener timerListener = new RepeatingTimer.Listener() {
        @Override
        public void onTick() {
            Activity activity = activityRef == null ? null : activityRef.get();
            if (ActivityChecks.isDestroyed(activity)) {
                destroy();
            } else if (ActivityChecks.isActive(activity)) {
                // A scheduled refresh forgets the previous error, so its first failure reloads
                // rather than reports.
                lastError = null;
                load();
            }
        }
    };

    /**
     * Only the view is detached; the adapter, timer and flags stay, and a later response or tick
     * continues as before.
     */
    public void pause(Activity activity) {
        BannerAdapter adapter = bannerRef == null ? null : bannerRef.get();
        if (adapter != null) adapter.removeBannerView();
    }

    /**
     * Clearing activityRef makes onAdResponse drop any response still in flight. Nulling the timer
     * lets a later start() create a new one.
     */
    public void destroy() {
        BannerAdapter adapter = bannerRef == null ? null : bannerRef.get();
        if (adapter != null) {
            adapter.removeBannerView();
            adapter.destroy();
        }

        if (refreshTimer != null) {
            refreshTimer.stop();
            refreshTimer = null;
        }

        bannerRef = null;
        activityRef = null;
    }

    public void resume() {
        BannerAdapter adapter = bannerRef == null ? null : bannerRef.get();

        // Delivers a result that had no listener to receive it earlier.
        if (!pendingNotify) {
            return;
        }

        // Passing lastError itself makes it equal to the stored error, so handleError takes the
        // reporting branch, now that a listener may be set.
        if (lastError != null) {
            handleError(lastError);
        } else if (adapter instanceof AdAdapterBase) {
            notifyLoaded();
        }
    }

    private AdAdapterListener adListener = new AdAdapterListener() {
        @Override
        public void onAdLoaded(AdAdapterBase adapterBase) {
            Logger.info(logTag, "New banner ad loaded by " + adapterBase.getClass().getSimpleName());

            Activity activity = activityRef == null ? null : activityRef.get();
            if (ActivityChecks.isDestroyed(activity)) {
                Logger.warn(logTag, "Banner activity is already destroyed - aborting. ");
                return;
            }

            // A load ends the failures before it, so resume() does not replay them.
            lastError = null;
            notifyLoaded();
            // The adapter is stored only after the activity check, so a banner loaded for a
            // destroyed activity is never kept.
            bannerRef = new WeakReference<>((BannerAdapter) adapterBase);
        }

        @Override
        public void onAdFailedToLoad(AdAdapterBase adapterBase, MediationException throwable) {
            Logger.warn(logTag, String.format("New banner ad failed to load by %s", adapterBase.getClass().getSimpleName()) + "\n" + Logger.getStackTrace(throwable));
            // An adapter's own failure advances to the next network, the same path a thrown
            // request takes.
            loadNextBanner();
        }

        @Override
        public void onAdShown(AdAdapterBase adapterBase) {
            Logger.info(logTag, "Banner ad is shown by " + adapterBase.getClass().getSimpleName());
            adapterBase.fireViewTracker();

            AdListener listener = AMSDK.getListener(AdFormat.BANNER);
            // Any non-null banner listener is cast to AMBannerListener here and in onAdClicked.
            if (listener != null)
                ((AMBannerListener) listener).onShowed();
        }

        @Override
        public void onAdClicked(AdAdapterBase adapterBase) {
            Logger.info(logTag, "Banner ad clicked by " + adapterBase.getClass().getSimpleName());
            // The click is reported to the adapter before the app's listener is told.
            adapterBase.reportClick();

            AdListener listener = AMSDK.getListener(AdFormat.BANNER);
            if (listener != null)
                ((AMBannerListener) listener).onClicked();
        }

        @Override
        public void onAdClosed(AdAdapterBase adapterBase) {
            Logger.info(logTag, "Banner ad is closed by " + adapterBase.getClass().getSimpleName());
        }

        @Override
        public void onAdCompleted(AdAdapterBase adapterBase) {
        }
    };
}
