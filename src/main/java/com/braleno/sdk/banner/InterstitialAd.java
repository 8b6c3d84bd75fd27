/*
 * Drives one full-screen ad format through a mediation waterfall. load() drops any previous
 * adapter and starts the base loader's load, and the overridden onAdResponse() hook passes the
 * stored activity to requestAd(). requestAd() builds and starts an adapter for the next network,
 * and each failure, thrown or reported back through adapterListener, moves on to the following
 * network until none is left. Adapter callbacks are acted on only when they come from the current
 * adapter, and they forward events to the listener AMSDK holds for this format. An outcome that no
 * matching listener can receive is parked in loadedPending and replayed by retryPending(), while
 * show() either displays a ready adapter or, with auto-load on, sets showWhenReady so the next
 * successful load displays it.
 */
package com.braleno.sdk.banner;

import android.app.Activity;
import android.os.Build;
import android.os.Looper;

import com.braleno.sdk.AMSDK;
import com.braleno.sdk.AdLoader;
import com.braleno.sdk.adapter.AdAdapter;
import com.braleno.sdk.adapter.AdAdapterBase;
import com.braleno.sdk.adapter.AdAdapterFactory;
import com.braleno.sdk.adapter.AdAdapterListener;
import com.braleno.sdk.exception.AdDisplayException;
import com.braleno.sdk.exception.InvalidActivityException;
import com.braleno.sdk.exception.MediationException;
import com.braleno.sdk.exception.NoNetworkException;
import com.braleno.sdk.listeners.AdListener;
import com.braleno.sdk.listeners.OnClickedListener;
import com.braleno.sdk.listeners.OnClosedListener;
import com.braleno.sdk.listeners.OnCompletedListener;
import com.braleno.sdk.listeners.OnFailedToLoad;
import com.braleno.sdk.listeners.OnLoadedListener;
import com.braleno.sdk.listeners.OnLoadedRewardListener;
import com.braleno.sdk.listeners.OnShowedListener;
import com.braleno.sdk.models.AMError;
import com.braleno.sdk.models.AdFormat;
import com.braleno.sdk.models.AdResponse;
import com.braleno.sdk.utils.ActivityChecks;
import com.braleno.sdk.utils.Logger;

import java.lang.ref.WeakReference;

public class InterstitialAd extends AdLoader {
    private final AdFormat adType;
    private final String tag;
    /**
     * Last error seen by handleError; only a second report of this same object reaches the failure
     * listener. Cleared on a successful load and after delivery.
     */
    private Exception lastError;
    /**
     * Held weakly so a pending ad does not keep a finished Activity alive; every read checks for a
     * null reference before calling get().
     */
    private volatile WeakReference<Activity> activityRef;
    /**
     * Adapter for the network currently loading or loaded; replaced on each fresh load and
     * destroyed before it is dropped.
     */
    private AdAdapter adapter;
    /**
     * True when a load or error outcome could not be delivered because the registered listener
     * lacked the matching interface; retryPending replays it.
     */
    private boolean loadedPending = false;
    /**
     * Set when show() is called before the ad is ready with auto-load on, or when display throws;
     * the next successful load then calls show() again.
     */
    private boolean showWhenReady = false;

    public InterstitialAd(AdFormat type) {
        super(type);
        this.adType = type;
        this.tag = InterstitialAd.class.getSimpleName() + " (" + adType.displayName + ")";
    }

    @Override
    protected void onAdResponse() {
        // Passes null when no activity was stored or it has been collected, leaving requestAd's
        // validity check to decide.
        requestAd(activityRef == null ? null : activityRef.get());
    }

    @Override
    protected void onLoadError(final MediationException adErrorException) {
        handleError(adErrorException);
    }

    /**
     * Runs on the main thread under this object's lock. The reward interface is checked first, so
     * a listener implementing both gets only the reward variant, with the network's reward type
     * and amount.
     */
    private void onAdapterLoaded(final AdAdapterBase loadedAdapter) {
        postOnMainThread(new Runnable() {
            public void run() {
                synchronized (InterstitialAd.this) {
                    AdListener listener = AMSDK.getListener(adType);
                    if (listener instanceof OnLoadedRewardListener) {
                        loadedPending = false;
                        String rewardType = loadedAdapter.getNetwork().rewardType;
                        String amount = loadedAdapter.getNetwork().rewardAmount;
                        ((OnLoadedRewardListener) listener).onLoaded(rewardType, amount);
                    } else if (listener instanceof OnLoadedListener) {
                        loadedPending = false;
                        ((OnLoadedListener) listener).onLoaded();
                    } else {
                        // No load listener is registered yet, so the outcome is remembered for
                        // retryPending.
                        loadedPending = true;
                    }
                }
            }
        });
    }

    /**
     * An error that is not equal to lastError is stored, logged and followed by a new load with
     * the stored activity. The same object again, as retryPending passes it, is logged on the main
     * thread and handed to an OnFailedToLoad listener as an AMError, clearing lastError. Without
     * such a listener, loadedPending is set and lastError is kept for a later replay.
     */
    private void handleError(final Exception error) {
        if (lastError != null && lastError.equals(error)) {
            postOnMainThread(new Runnable() {
                @Override
                public void run() {
                    synchronized (InterstitialAd.this) {
                        Logger.error(tag, Logger.getStackTrace(error));
                        AdListener listener = AMSDK.getListener(adType);
                        if (listener instanceof OnFailedToLoad) {
                            lastError = null;
                            loadedPending = false;
                            AMError code = toErrorCode(error);
                            ((OnFailedToLoad) listener).onFailed(code);
                        } else {
                            loadedPending = true;
                        }
                    }
                }
            });
        } else {
            lastError = error;
            Logger.error(tag, Logger.getStackTrace(error) + "\nError loading/displaying ad, will make second attempt...");
            load(activityRef == null ? null : activityRef.get());
        }
    }

    /**
     * Validates and remembers the activity, then starts a fresh load unless one is running. A
     * running load is only abandoned after 2000 ms: a call 1500 ms after the last start does
     * nothing, while one at 2500 ms destroys the old adapter and restarts.
     */
    public void load(Activity activity) {
        if (ActivityChecks.isInvalid(activity)) {
            handleError(new InvalidActivityException());
        } else {
            this.activityRef = new WeakReference<>(activity);
            if (!isLoading() || System.currentTimeMillis() - getLoadStartTime() >= 2000L) {
                if (adapter != null) {
                    // Once the old adapter is dropped, any late callback from it fails the
                    // identity check in adapterListener.
                    adapter.destroy();
                    adapter = null;
                }
                load();
            }
        }
    }

    /**
     * Shows the ready ad in the given activity. If the ad is not ready and auto-load is on, the
     * show is queued through showWhenReady and a load starts; with auto-load off, an
     * AdDisplayException is reported.
     */
    public void show(Activity activity) {
        if (ActivityChecks.isInvalid(activity)) {
            handleError(new InvalidActivityException());
        } else {
            this.activityRef = new WeakReference<>(activity);
            if (!isReady()) {
                if (AMSDK.isAutoLoad()) {
                    showWhenReady = true;
                    load(activityRef == null ? null : activityRef.get());
                } else {
                    handleError(new AdDisplayException("Ad is not ready"));
                }
            } else {
                try {
                    if (activity.isFinishing()) {
                        throw new IllegalStateException("Activity is in invalid state: it is finishing");
                    }

                    // Activity.isDestroyed() exists only from API 17 (JELLY_BEAN_MR1), so older
                    // devices skip this check.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && activity.isDestroyed()) {
                        throw new IllegalStateException("Activity is in invalid state: it is destroyed");
                    }

                    adapter.showAd(activity);
                    showWhenReady = false;
                } catch (Exception ex) {
                    // Keeps the show request alive so the next successful load retries the
                    // display.
                    showWhenReady = true;
                    handleError(new AdDisplayException("Error displaying interstitial", ex));
                }
            }
        }
    }

    /**
     * Each call takes the next network from the ad response and starts its adapter. A throw while
     * starting is logged and the next network is tried at once. Asynchronous failures return
     * through onAdFailedToLoad, which calls this again, and once the list is exhausted a
     * NoNetworkException goes to handleError.
     */
    private void requestAd(Activity activity) {
        if (ActivityChecks.isInvalid(activity)) {
            handleError(new InvalidActivityException());
        } else if (!hasNextNetwork()) {
            handleError(new NoNetworkException());
        } else {
            final AdResponse.MediationNetwork network = nextNetwork();

            try {
                Logger.debug(tag, "Requesting " + adType.displayName + " ad from " + network.networkName);
                startAdapter(activity, network);
            } catch (Throwable th) {
                Logger.error(tag, "Error displaying ad: " + (network != null ? network.getDescription() : null) + "\n" + Logger.getStackTrace(th));
                requestAd(activity);
            }
        }
    }

    /**
     * Rejects a null network or activity, a network of another format, a call off the main looper,
     * or a network with no adapter, each by throwing, so requestAd moves on to the next network.
     */
    private void startAdapter(Activity activity, AdResponse.MediationNetwork network) {
        if (network != null && activity != null) {
            if (network.adFormat != adType) {
                throw new IllegalStateException("Wrong ad type, expected " + adType + " but received " + network.adFormat);
            } else if (Looper.myLooper() != Looper.getMainLooper()) {
                throw new IllegalStateException("Not main thread");
            } else {
                // Assigned before loadAd, so callbacks fired while loading already match the
                // current adapter.
                adapter = AdAdapterFactory.createFullscreenAdapter(adapterListener, network);
                if (adapter != null) {
                    adapter.fireStartTracker();
                    adapter.loadAd(activity);
                } else if (network.networkName == null) {
                    throw new NullPointerException("Network name is missing");
                } else {
                    throw new RuntimeException("No adapter found for " + network.networkName);
                }
            }
        } else {
            throw new NullPointerException();
        }
    }

    public boolean isReady() {
        // False before any load and after a failed one, when the field is null.
        return adapter != null && adapter.isReady();
    }

    /**
     * Each callback logs first and then acts only when the reporting adapter is the current field;
     * the parameter shadows the field, hence InterstitialAd.this.adapter.
     */
    private AdAdapterListener adapterListener = new AdAdapterListener() {
        @Override
        public void onAdLoaded(AdAdapterBase adapter) {
            Logger.debug(tag, String.format("New %s ad loaded by %s", adType.displayName, adapter.getClass().getSimpleName()) + (adapter != InterstitialAd.this.adapter ? " callback from wrong interface" : ""));
            if (adapter == InterstitialAd.this.adapter) {
                // A load ends the failures before it, so retryPending does not replay them.
                lastError = null;
                onAdapterLoaded(adapter);
                // A show requested before the ad was ready is performed now.
                if (showWhenReady) {
                    show(activityRef == null ? null : activityRef.get());
                }
            }
        }

        @Override
        public void onAdFailedToLoad(AdAdapterBase adapter, MediationException error) {
            Logger.error(tag, String.format("New %s ad failed to load by %s", adType.displayName, adapter.getClass().getSimpleName()) + "\n" + Logger.getStackTrace(error) +
                    (adapter != InterstitialAd.this.adapter ? " callback from wrong interface" : ""));
            if (adapter == InterstitialAd.this.adapter) {
                // Drops the failed adapter, then tries the next network with the stored activity.
                if (InterstitialAd.this.adapter != null) {
                    InterstitialAd.this.adapter.destroy();
                    InterstitialAd.this.adapter = null;
                }

                requestAd(activityRef == null ? null : activityRef.get());
            }
        }

        @Override
        public void onAdShown(AdAdapterBase adapter) {
            Logger.debug(tag, String.format("%s ad is shown by %s", adType.displayName, adapter.getClass().getSimpleName()) + (adapter != InterstitialAd.this.adapter ? " callback from wrong interface" : ""));
            if (adapter == InterstitialAd.this.adapter) {
                // Impression tracking fires before the app listener is told.
                adapter.fireViewTracker();
                AdListener listener = AMSDK.getListener(adType);
                if (listener instanceof OnShowedListener) {
                    ((OnShowedListener) listener).onShowed();
                }
            }
        }

        @Override
        public void onAdClicked(AdAdapterBase adapter) {
            Logger.debug(tag, String.format("%s ad is clicked by %s", adType.displayName, adapter.getClass().getSimpleName()) + (adapter != InterstitialAd.this.adapter ? " callback from wrong interface" : ""));
            if (adapter == InterstitialAd.this.adapter) {
                adapter.reportClick();
                AdListener listener = AMSDK.getListener(adType);
                if (listener instanceof OnClickedListener) {
                    ((OnClickedListener) listener).onClicked();
                }
            }
        }

        @Override
        public void onAdClosed(AdAdapterBase adapter) {
            Logger.debug(tag, String.format("%s ad is closed by %s", adType.displayName, adapter.getClass().getSimpleName()) + (adapter != InterstitialAd.this.adapter ? " callback from wrong interface" : ""));
            if (adapter == InterstitialAd.this.adapter) {
                // With auto-load on, the next ad starts loading as soon as this one closes. load()
                // destroys the closed adapter unless a load started under 2000 ms ago.
                if (AMSDK.isAutoLoad()) {
                    load(activityRef == null ? null : activityRef.get());
                }
                AdListener listener = AMSDK.getListener(adType);
                if (listener instanceof OnClosedListener) {
                    ((OnClosedListener) listener).onClosed();
                }
            }
        }

        @Override
        public void onAdCompleted(AdAdapterBase adapter) {
            Logger.debug(tag, String.format("%s ad is completed by %s", adType.displayName, adapter.getClass().getSimpleName()) + (adapter != InterstitialAd.this.adapter ? " callback from wrong interface" : ""));
            if (adapter == InterstitialAd.this.adapter) {
                adapter.fireCompleteTracker();
                AdListener listener = AMSDK.getListener(adType);
                if (listener instanceof OnCompletedListener) {
                    // Reward type and amount come from the network entry the adapter was built
                    // for.
                    String rewardType = adapter.getNetwork().rewardType;
                    String amount = adapter.getNetwork().rewardAmount;
                    ((OnCompletedListener) listener).onCompleted(rewardType, amount);
                }
            }
        }
    };

    /**
     * Returns the same instance adapters are created with, so callbacks routed through it still
     * pass the current-adapter check.
     */
    public AdAdapterListener getAdapterListener() {
        return this.adapterListener;
    }

    /**
     * Replays an outcome parked because no matching listener was registered. A stored error is
     * passed back as the same object, so handleError's equals check holds and it goes to the
     * failure listener without another load. Otherwise the current adapter's load is announced
     * again.
     */
    public void retryPending() {
        if (loadedPending) {
            if (lastError != null) {
                handleError(lastError);
            } else if (adapter != null) {
                onAdapterLoaded(adapter);
            }
        }
    }
}
