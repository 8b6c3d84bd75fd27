package com.braleno.sdk.adapter;

import com.braleno.sdk.exception.MediationException;

/**
 * The events an adapter reports to its loader.
 */
public interface AdAdapterListener {
    /**
     * Every callback names its adapter, so the loader can ignore adapters it no longer uses.
     */
    void onAdLoaded(AdAdapterBase adapter);

    void onAdFailedToLoad(AdAdapterBase adapter, MediationException error);

    void onAdShown(AdAdapterBase adapter);

    void onAdClicked(AdAdapterBase adapter);

    void onAdClosed(AdAdapterBase adapter);

    /**
     * A rewarded ad was watched to its end.
     */
    void onAdCompleted(AdAdapterBase adapter);
}
