package com.braleno.sdk.listeners;

/**
 * All events of a banner.
 */
public interface AMBannerListener extends OnFailedToLoad, OnLoadedListener, OnShowedListener, OnClickedListener {
}
