package com.braleno.sdk.listeners;

/**
 * Told when an ad is closed.
 */
public interface OnClosedListener extends AdListener {
    /**
     * Has no arguments, so the listener cannot learn how the ad was closed.
     */
    void onClosed();
}
