package com.belvovik.mobileads;

/**
 * Applies the redirect button's new size and position once the current layout pass is over.
 */
final class ResizeRunnable implements Runnable {
    final VideoAdView2 owner;

    ResizeRunnable(VideoAdView2 owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        owner.redirectButton.requestLayout();
    }
}
