/*
 * Base class for mediation adapters. It holds the mediated network's config and an event listener,
 * and forwards ad lifecycle events to that listener until destroy() clears it, after which the on*
 * methods do nothing. It also fires each of the network's tracking URLs at most once per adapter
 * instance. Every public method is synchronized on the adapter, so forwarding an event and
 * destroy() never run at the same time.
 */
package com.braleno.sdk.adapter;

import android.support.annotation.CallSuper;

import com.braleno.sdk.exception.MediationException;
import com.braleno.sdk.models.AdResponse;
import com.braleno.sdk.net.HttpRequestTask;

public abstract class AdAdapterBase implements Destroyable {

    /**
     * Each flag guards one tracker. A flag is set to true and never reset, so each tracker URL is
     * requested at most once by this instance.
     */
    private boolean startTracked = false;
    private boolean completeTracked = false;
    private boolean viewTracked = false;
    private boolean clickTracked = false;

    private final AdResponse.MediationNetwork network;
    /**
     * This field is not final because destroy() clears it. Every on* method checks for null, so
     * events that arrive after destroy() are dropped.
     */
    private AdAdapterListener listener;

    public AdAdapterBase(AdAdapterListener listener, AdResponse.MediationNetwork network) {
        this.listener = listener;
        this.network = network;
    }

    public AdResponse.MediationNetwork getNetwork() {
        return network;
    }

    /**
     * Drops the reference to the listener, so no further events are delivered.
     */
    @CallSuper
    @Override
    public synchronized void destroy() {
        listener = null;
    }

    public synchronized void onError(MediationException exception) {
        if (listener != null)
            listener.onAdFailedToLoad(this, exception);
    }

    public synchronized void onLoaded() {
        if (listener != null) listener.onAdLoaded(this);
    }

    public synchronized void onClosed() {
        if (listener != null) listener.onAdClosed(this);
    }

    public synchronized void onShown() {
        if (listener != null) listener.onAdShown(this);
    }

    public synchronized void onClicked() {
        if (listener != null) listener.onAdClicked(this);
    }

    /**
     * A reward is reported to the listener as onAdCompleted.
     */
    public synchronized void onRewarded() {
        if (listener != null) listener.onAdCompleted(this);
    }

    /**
     * This returns true only on the call that issued the request. The flag is set before the
     * request starts, so later calls return false whether or not the request succeeded.
     */
    public synchronized boolean fireStartTracker() {
        if (!startTracked) {
            startTracked = true;
            new HttpRequestTask<>(Void.class).execute(network.trackers.startUrl);
            return true;
        } else
            return false;
    }


    public synchronized boolean fireCompleteTracker() {
        if (!completeTracked) {
            completeTracked = true;
            new HttpRequestTask<>(Void.class).execute(network.trackers.completeUrl);
            return true;
        } else
            return false;
    }

    public synchronized boolean fireViewTracker() {
        // When viewUrl is null the flag stays false and false is returned, so later calls also
        // send nothing.
        if (!viewTracked && network.trackers.viewUrl != null) {
            viewTracked = true;
            new HttpRequestTask<>(Void.class).execute(network.trackers.viewUrl);
            return true;
        } else
            return false;
    }

    /**
     * Like the view tracker: sent once, and only when the network has a click URL.
     */
    public synchronized boolean reportClick() {
        if (!clickTracked && network.trackers.clickUrl != null) {
            clickTracked = true;
            new HttpRequestTask<>(Void.class).execute(network.trackers.clickUrl);
            return true;
        } else
            return false;
    }
}
