package com.evnotro.sdk;

import android.support.annotation.Keep;

@Keep
public interface RequestEventListener {
	/**
	 * Issued when a request becomes available.
	 */
	void OnAdAvailable(AdsRequest adsRequest);

	/**
	 * Issued when an ad has been closed.
	 */
	void OnAdClosed(AdsRequest adsRequest);

	/**
	 * Issued when an ad has been loaded into its display.
	 */
	void OnAdLoaded(AdsRequest adsRequest);

	/**
	 * Issued when there's an error downloading or using an ad.
	 */
	void OnError(AdsRequest adsRequest, String message);
}
