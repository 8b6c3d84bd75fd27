package com.belvovik.mobileads;

/**
 * VideoAdView's listener for the screen that hosts it. Every player event is optional; the
 * screen only has to close when asked to.
 */
public abstract class VideoListener implements VideoAdView.VideoAdListener {

    /**
     * The only event the hosting screen must handle; every other callback defaults to doing
     * nothing.
     */
    public abstract void onCloseRequested();

    @Override
    public void onVideoPrepared() {
    }

    @Override
    public void onPlaybackCompleted() {
    }

    @Override
    public void onPlaybackStarted() {
    }

    @Override
    public void onRedirect() {
    }

    @Override
    public void onBrowserClosed() {
    }
}
