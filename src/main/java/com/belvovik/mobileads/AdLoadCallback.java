package com.belvovik.mobileads;

import com.belvovik.mobileads.models.BelvovikError;

/**
 * Receives the result of AbstractAd.loadContent on the main thread.
 */
public interface AdLoadCallback {

    <T extends AdContent> void onTypedLoaded(T result);

    /**
     * Called instead of onTypedLoaded when the request or its parsing fails.
     */
    void onRequestFailed(BelvovikError error);
}
