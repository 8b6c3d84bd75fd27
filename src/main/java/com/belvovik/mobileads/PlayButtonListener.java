package com.belvovik.mobileads;

import android.view.View;

/**
 * The play button shown after a video without companion ends: plays it again from the start.
 */
final class PlayButtonListener implements View.OnClickListener {
    final VideoAdView owner;

    PlayButtonListener(VideoAdView owner) {
        this.owner = owner;
    }

    @Override
    public final void onClick(View view) {
        owner.playButton.setVisibility(View.GONE);
        // REPLAY is sent before playback starts again.
        owner.dispatchTrackingEvent(TrackingEvent.EventType.REPLAY);
        owner.videoView.restart();
    }
}
