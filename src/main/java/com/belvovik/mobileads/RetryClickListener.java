/*
 * Handles a retry click on a video ad by reporting a replay event, restarting the owner's video,
 * then removing its end card from the layout.
 */
package com.belvovik.mobileads;

import android.view.View;

final class RetryClickListener implements View.OnClickListener {
    final VideoAdView owner;


    RetryClickListener(VideoAdView owner) {
        this.owner = owner;
    }

    /**
     * The retry button starts the video from the beginning.
     */
    @Override
    public final void onClick(View view) {
        owner.dispatchTrackingEvent(TrackingEvent.EventType.REPLAY);
        owner.videoView.restart();
        owner.endCardView.setVisibility(View.GONE);
    }
}
