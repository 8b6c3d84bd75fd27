package com.belvovik.mobileads;

/**
 * Applies the redirect button's new size and position once the current layout pass is over.
 */
final class ResizeRunnable implements Runnable {
    final VideoAdView owner;

    ResizeRunnable(VideoAdView owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        owner.redirectButton.requestLayout();
    }
}
