/*
 * Stand-in for the StartApp SDK's fullscreen ad (com.startapp.android.publish.adsCommon.StartAppAd):
 * loadAd() is filled at once; showAd() reports the ad displayed, the video completed (rewarded
 * mode), then the ad hidden.
 */
package com.startapp.android.publish.adsCommon;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.startapp.android.publish.adsCommon.adListeners.AdDisplayListener;
import com.startapp.android.publish.adsCommon.adListeners.AdEventListener;

public class StartAppAd extends Ad {

    public enum AdMode {
        AUTOMATIC, REWARDED_VIDEO
    }

    private static boolean splashEnabled = true;
    private AdMode mode;
    private VideoListener videoListener;
    private boolean ready;

    public StartAppAd(Context context) {
    }

    /**
     * The flag set here is read nowhere, so this changes nothing, while in the StartApp SDK it
     * turns off the splash ad shown at launch.
     */
    public static void disableSplash() {
        splashEnabled = false;
    }

    public void setVideoListener(VideoListener listener) {
        videoListener = listener;
    }

    public void loadAd(AdMode mode, final AdEventListener listener) {
        this.mode = mode;
        new Handler(Looper.getMainLooper()).post(() -> {
            ready = true;
            if (listener != null) listener.onReceiveAd(this);
        });
    }

    public boolean isReady() {
        return ready;
    }

    public boolean showAd(final AdDisplayListener listener) {
        if (!ready) {
            errorMessage = "No ad loaded";
            return false;
        }
        ready = false;
        final VideoListener video = mode == AdMode.REWARDED_VIDEO ? videoListener : null;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (listener != null) listener.adDisplayed(this);
            if (video != null) video.onVideoCompleted();
            if (listener != null) listener.adHidden(this);
        });
        return true;
    }
}
