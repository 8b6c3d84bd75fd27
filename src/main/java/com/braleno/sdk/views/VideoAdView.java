/*
 * Plays the media file from parsed VAST data in a VideoView and reports to one Listener when the
 * file is prepared, when it first starts, when it completes and when it is clicked.
 * setupVideoFromVast must come before play, which does nothing without VAST data. setListener must
 * come before both, since the callbacks call the listener unchecked. closable turns on at
 * completion or on a playback error, and canClose reports it.
 */
package com.braleno.sdk.views;

import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.VideoView;

import com.braleno.sdk.AMBrowser;
import com.braleno.sdk.models.VastTagData;

import java.io.IOException;

/**
 * Plays the media file of a VAST tag; a tap opens its click-through page in AMBrowser.
 */
public class VideoAdView extends VideoView {

    public interface Listener {
        void onLoaded();

        /**
         * The first start of playback only.
         */
        void onStarted();

        void onCompleted();

        void onClicked();
    }

    private Listener listener;
    private VastTagData vastData;
    /**
     * Limits onStarted to a single call, though play may run again after a pause.
     */
    private boolean started = false;
    /**
     * Set when the video has ended, or failed so it never will.
     */
    private boolean closable = false;

    public VideoAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public void setupVideoFromVast(VastTagData vastData) throws IOException {
        if (vastData == null) {
            throw new IOException("No VAST data to play");
        }
        this.vastData = vastData;
        setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mediaPlayer) {
                listener.onLoaded();
            }
        });
        setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                closable = true;
                listener.onCompleted();
            }
        });
        setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
                // An error only marks the ad closable; no listener callback is made for it.
                closable = true;
                // False leaves the error unhandled here, so VideoView's own error handling still
                // runs.
                return false;
            }
        });
        setVideoURI(Uri.parse(vastData.mediaFileUrl));
    }

    public void play() {
        if (vastData == null) return;
        start();
        if (!started) {
            started = true;
            listener.onStarted();
        }
    }

    public void release() {
        stopPlayback();
    }

    public boolean canClose() {
        return closable;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Acts on finger-up only, and only when the tag had a ClickThrough. Every touch is
        // consumed by the return below, even when there is no ClickThrough.
        if (event.getAction() == MotionEvent.ACTION_UP && vastData != null && vastData.clickThroughUrl != null) {
            Intent intent = new Intent(getContext(), AMBrowser.class);
            // The page URL travels to the browser under the "extra_url" key.
            intent.putExtra("extra_url", vastData.clickThroughUrl);
            getContext().startActivity(intent);
            listener.onClicked();
        }
        return true;
    }
}
