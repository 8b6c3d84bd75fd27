package com.belvovik.mobileads;

/**
 * Updates the remaining-time countdown while the video plays and fades in the skip button
 * once the skip offset has been reached.
 */
public final class SkipProgressListener extends ProgressListener {
    final VideoAdView owner;

    int skipOffset;
    /**
     * -1 means the duration has not been read yet; onProgress reads it once and keeps it.
     */
    int durationSeconds = -1;

    boolean skippable;

    public SkipProgressListener(VideoAdView owner) {
        super();
        this.owner = owner;
        skipOffset = Math.round(owner.vastTag.creative.skipOffsetMs / 1000);
        // An offset of zero or less disables the skip button fade-in for this listener, e.g. 5000
        // ms gives 5.
        skippable = skipOffset > 0;
    }

    /**
     * Called with the current playback position in seconds; updates the countdown and,
     * once the skip offset is passed, fades in the skip button if the controls are visible.
     */
    @Override
    public final void onProgress(int position) {
        if (durationSeconds == -1) {
            durationSeconds = Math.round(owner.videoView.getDuration() / 1000);
        }
        owner.progressBar.setProgress(durationSeconds - position);
        if (skippable && position >= skipOffset) {
            // Cleared first so the fade runs at most once; if the controls are hidden then, this
            // listener never shows the button.
            skippable = false;
            if (owner.controlsVisible) {
                owner.fadeIn(owner.skipButton);
            }
        }
    }
}
