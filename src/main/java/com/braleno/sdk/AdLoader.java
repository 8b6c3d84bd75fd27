/*
 * Fetches an ordered list of mediation networks for one ad format and lets a subclass try them one
 * at a time. load() checks SDK initialization, ignores calls while a request is running, clears
 * the previous list and cursor, and starts an AdRequest. The response callback stores the networks
 * and posts onAdResponse to the main thread. Failures and cancellations are posted to onLoadError
 * as MediationExceptions. Subclasses then walk the list with hasNextNetwork and nextNetwork, and
 * each load() starts the walk again from the first entry.
 */
package com.braleno.sdk;

import android.os.AsyncTask;

import com.braleno.sdk.exception.AdErrorException;
import com.braleno.sdk.exception.AdUnavailableException;
import com.braleno.sdk.exception.MediationException;
import com.braleno.sdk.exception.NoNetworkException;
import com.braleno.sdk.listeners.AdListener;
import com.braleno.sdk.listeners.OnFailedToLoad;
import com.braleno.sdk.models.AMError;
import com.braleno.sdk.models.AdFormat;
import com.braleno.sdk.models.AdResponse;
import com.braleno.sdk.net.AdRequest;
import com.braleno.sdk.net.RequestCallback;
import com.braleno.sdk.utils.Logger;
import com.braleno.sdk.utils.MainThread;

public abstract class AdLoader {
    private final String logTag = getClass().getSimpleName();
    private AdResponse.MediationNetwork[] networks;
    /**
     * Cursor into networks: -1 means no entry has been taken yet, so the first nextNetwork()
     * returns networks[0].
     */
    private int networkIndex = -1;
    private AdRequest loadTask;
    private final AdFormat format;
    /**
     * Stays -1 until a load() call gets past the initialization and in-progress checks.
     */
    private long loadStartTime = -1;

    private RequestCallback<AdResponse> responseCallback = new RequestCallback<AdResponse>() {
        @Override
        public void onSuccess(AdResponse response) {
            synchronized (this) {
                // Stored before onAdResponse is posted, so the subclass finds the new list when it
                // runs.
                AdLoader.this.networks = response.networks;
                MainThread.post(new Runnable() {
                    @Override
                    public void run() {
                        onAdResponse();
                    }
                });
            }
        }

        @Override
        public void onError(Exception exception) {
            synchronized (this) {
                postLoadError(new AdErrorException(exception));
            }
        }

        @Override
        public void onCancelled(boolean noConnection) {
            synchronized (this) {
                // A cancellation caused by no connection becomes an AdErrorException, which
                // toErrorCode maps to COMUNICATION_ERROR. Any other cancellation becomes
                // AdUnavailableException.
                if (noConnection)
                    postLoadError(new AdErrorException("No internet connection"));
                else
                    postLoadError(new AdUnavailableException());
            }
        }
    };

    /**
     * Like onAdResponse, a failure is handled on the main thread once the request has finished, so
     * a second attempt started from onLoadError is not taken for a load still in progress.
     */
    private void postLoadError(final MediationException e) {
        MainThread.post(new Runnable() {
            @Override
            public void run() {
                onLoadError(e);
            }
        });
    }

    public AdLoader(AdFormat format) {
        this.format = format;
    }

    protected synchronized void load() {
        // Refuses only when initialization has finished without success; while it is still
        // running, the request goes ahead. NOT_INIT reaches the app only if the format's listener
        // implements OnFailedToLoad.
        if (!AMSDK.isInitSuccess() && AMSDK.isInitFinished()) {
            AdListener listener = AMSDK.getListener(format);
            if (listener instanceof OnFailedToLoad) {
                ((OnFailedToLoad) listener).onFailed(AMError.NOT_INIT);
            }
            return;
        }

        if (isLoading()) {
            Logger.warn(logTag, "Ad is already loading!");
            return;
        }

        loadStartTime = System.currentTimeMillis();
        networks = null;
        networkIndex = -1;

        Logger.info(logTag, "Loading new ad array... [" + format.label + "]");
        loadTask = new AdRequest(format);
        loadTask.setCallback(responseCallback);
        loadTask.execute(AMSDK.getServerUrl());
    }

    synchronized protected boolean isLoading() {
        // False before the first load(), and from the moment the task reports FINISHED.
        return loadTask != null && loadTask.getStatus() != AsyncTask.Status.FINISHED;
    }

    synchronized protected boolean hasNextNetwork() {
        // With three networks, index 1 gives 2 < 3, so one entry remains; index 2 gives 3 < 3,
        // false.
        return networks != null && networkIndex + 1 < networks.length;
    }

    synchronized protected AdResponse.MediationNetwork nextNetwork() {
        if (!hasNextNetwork()) return null;
        networkIndex++;
        return networks[networkIndex];
    }

    /**
     * Conditions are tested in this order: NoNetworkException gives NO_ADS, AdErrorException gives
     * COMUNICATION_ERROR, and anything else gives INTERNAL_ERROR.
     */
    protected AMError toErrorCode(Exception e) {
        return e instanceof NoNetworkException ? AMError.NO_ADS :
                e instanceof AdErrorException ? AMError.COMUNICATION_ERROR :
                        AMError.INTERNAL_ERROR;
    }

    public long getLoadStartTime() {
        return loadStartTime;
    }

    /**
     * Unlike hasNextNetwork, stays true after every entry has been taken.
     */
    synchronized protected boolean hasNetworks() {
        return networks != null && networks.length > 0;
    }

    protected void postOnMainThread(Runnable task) {
        MainThread.post(task);
    }

    abstract protected void onLoadError(MediationException e);

    abstract protected void onAdResponse();
}
