package com.braleno.sdk.listeners;

/**
 * All events of an interstitial: the listener the publisher hands to AMInterstitial.
 */
public interface AMListener extends OnFailedToLoad, OnLoadedListener, OnShowedListener, OnClosedListener,
        OnClickedListener {
}
