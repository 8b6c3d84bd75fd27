package com.belvovik.mobileads;

/**
 * Hears the playback position from a ProgressTracker.
 */
public abstract class ProgressListener {

    /**
     * Called on the main thread with each new position, in whole seconds.
     */
    public abstract void onProgress(int position);
}
