/*
 * Turns player events into changes on the VideoAdView it wraps. On prepare it sets the progress
 * ring's maximum in whole seconds. On start it shows the controls, chooses the redirect button's
 * visibility, sends impression pings before the first completion and fires START. On completion it
 * hides the controls, fires COMPLETE, shows the end card or a replay button and marks the reward
 * earned. It works through the view's package fields, so vastTag must be set before playback
 * starts.
 */
package com.belvovik.mobileads;

import android.support.v7.widget.AppCompatImageView;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;

import com.belvovik.mobileads.ui.CustomVideoView;

public final class VideoCallbacks implements CustomVideoView.VideoListener {

    final VideoAdView videoAdView;

    public VideoCallbacks(VideoAdView videoAdView) {
        this.videoAdView = videoAdView;
    }

    @Override
    public final void onVideoPrepared() {
        // Duration in milliseconds becomes whole seconds, rounded: 29,600 ms gives a maximum of
        // 30.
        videoAdView.progressBar.setProgressMax(Math.round(videoAdView.videoView.getDuration() / 1000f));
        if (videoAdView.listener != null) {
            videoAdView.listener.onVideoPrepared();
        }
    }

    @Override
    public final void onPlaybackCompleted() {
        if (videoAdView.videoView != null) {
            videoAdView.cancelHideControls();
            videoAdView.setIsControlsVisible(false);
            videoAdView.dispatchTrackingEvent(TrackingEvent.EventType.COMPLETE);

            // Without a companion ad the redirect button appears at the end even if it was hidden
            // at the start.
            if (!videoAdView.hasCompanionAd() && videoAdView.redirectButton.getVisibility() != View.VISIBLE) {
                videoAdView.redirectButton.setVisibility(View.VISIBLE);
            }

            if (videoAdView.hasCompanionAd()) {
                videoAdView.showEndCard(videoAdView.vastTag.companion);
            } else {
                // The play button is created once and reused on later completions; a tap on it
                // goes to PlayButtonListener for this view.
                if (videoAdView.playButton == null) {
                    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                            RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                    params.addRule(RelativeLayout.CENTER_IN_PARENT);

                    videoAdView.playButton = new AppCompatImageView(videoAdView.getContext());
                    videoAdView.playButton.setImageResource(R.drawable.ic_play);
                    videoAdView.playButton.setLayoutParams(params);
                    videoAdView.playButton.setOnClickListener(new PlayButtonListener(videoAdView));
                    videoAdView.addView(videoAdView.playButton);
                }
                videoAdView.playButton.setVisibility(View.VISIBLE);
            }
            // started is set and the listener hears of completion only after 1.5 s, once the end
            // card or play button is already on screen.
            videoAdView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    videoAdView.started = true;
                    if (videoAdView.videoView != null && videoAdView.listener != null) {
                        videoAdView.listener.onPlaybackCompleted();
                    }
                }
            }, 1500);
            // Set right away, so a restart within that delay already sends no impression pings.
            videoAdView.completed = true;
            // Watching to the end earns a rewarded video's reward.
            if (videoAdView.getReward() != null) {
                videoAdView.getReward().eligible = true;
            }
        }
    }

    @Override
    public final void onPlaybackStarted() {
        videoAdView.setIsControlsVisible(true);
        if (videoAdView.vastTag == null) {
            throw new IllegalStateException("VAST tag has not been set up");
        }
        // At the start the redirect button shows only with a non-empty click-through URL and no
        // companion ad; with a companion, clicks go through the end card instead.
        if ((videoAdView.vastTag.creative != null
                && videoAdView.vastTag.creative.videoClicks != null
                && !TextUtils.isEmpty(videoAdView.vastTag.creative.videoClicks.clickThroughUrl))
                && !videoAdView.hasCompanionAd()) {
            videoAdView.redirectButton.setVisibility(View.VISIBLE);
        } else {
            videoAdView.redirectButton.setVisibility(View.GONE);
        }
        // Impression URLs are only fired until the first completion
        if (!videoAdView.completed) {
            if (videoAdView.vastTag != null && videoAdView.vastTag.creative != null) {
                String[] impressionUrls = videoAdView.vastTag.impressionUrls;

                if (impressionUrls != null && impressionUrls.length != 0) {
                    for (String impressionUrl : impressionUrls) {
                        HttpUtils.ping(videoAdView.replaceMacros(impressionUrl));
                    }
                }
            }
        }
        if (videoAdView.listener != null) {
            videoAdView.listener.onPlaybackStarted();
        }

        // Restarting the timer hides the controls 2 s after the start; START fires last, after the
        // impression pings.
        videoAdView.cancelHideControls();
        videoAdView.postDelayed(videoAdView.hideControlsTask, 2000L);
        videoAdView.dispatchTrackingEvent(TrackingEvent.EventType.START);

    }

}
