package com.braleno.sdk.listeners;

/**
 * Told when an ad is shown.
 */
public interface OnShowedListener extends AdListener {
    /**
     * Has no arguments, so a listener shared across ads cannot tell which showed.
     */
    void onShowed();
}
