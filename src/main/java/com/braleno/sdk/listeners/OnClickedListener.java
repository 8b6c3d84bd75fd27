package com.braleno.sdk.listeners;

/**
 * Told when an ad is clicked.
 */
public interface OnClickedListener extends AdListener {
    /**
     * Has no arguments, so a listener shared by ads cannot tell them apart.
     */
    void onClicked();
}
