/*
 * Loads and shows one native ad for a zone. loadAd asks the base class for content. Native content
 * is kept in loadedAd and converted to NativeAdData for the listener, and any other type is
 * reported as INVALID_ZONE. bindView, click and getLastLoadedAd all read loadedAd, so they depend
 * on a successful load first. Once bound, a VisibilityTimer polls the view and pings the ad's
 * tracking URLs the first time it is shown. destroy stops the timer, drops the listener and makes
 * later loadAd calls return early.
 */
package com.belvovik.mobileads.ads;

import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;

import com.belvovik.mobileads.Belvovik;
import com.belvovik.mobileads.AbstractAd;
import com.belvovik.mobileads.AdContent;
import com.belvovik.mobileads.AdLoadCallback;
import com.belvovik.mobileads.HttpUtils;
import com.belvovik.mobileads.NativeAdContent;
import com.belvovik.mobileads.VisibilityTimer;
import com.belvovik.mobileads.models.BelvovikError;
import com.belvovik.mobileads.models.NativeAdData;

public class BelvovikNativeAd extends AbstractAd
{
    protected static final String TAG = BelvovikNativeAd.class.getSimpleName();
    private VisibilityTimer visibilityTimer;
    private VisibilityTimer.Callback viewabilityCallback;
    private Listener adListener;
    /**
     * Set only by destroy and never reset, so a destroyed instance cannot load again.
     */
    private boolean destroyed = false;
    /**
     * Stays null until a native load succeeds and is replaced by each later successful load. A
     * wrong-type load leaves the previous value in place.
     */
    private NativeAdContent loadedAd;

    public BelvovikNativeAd(String zoneId)
    {
        super(zoneId);
    }

    public void loadAd()
    {
            // The listener is not called here; after destroy it has already been cleared.
            if (destroyed) {
                Log.e("[Belvovik_SDK]", "This native ad instance already has bean destroyed.");
                return;
            }

            loadContent(new AdLoadCallback() {
                @Override
                public <T extends AdContent> void onTypedLoaded(T content) {
                    // The content class must match NativeAdContent exactly for the ad to be kept.
                    if (content.getContentType() == NativeAdContent.class) {
                        loadedAd = (NativeAdContent) content;

                        if (adListener != null) {
                            // Each load hands the listener a freshly converted NativeAdData rather
                            // than the stored content.
                            adListener.onAdLoaded(loadedAd.toNativeAdData());
                        }
                    }
                    else {
                        Log.e("[Belvovik_SDK]", "The loaded ad is of wrong type");
                        if (adListener != null) {
                            adListener.onAdFailedToLoad(BelvovikError.INVALID_ZONE);
                        }
                    }
                }

                @Override
                public void onRequestFailed(BelvovikError error)
                {
                    if(adListener != null) {
                        adListener.onAdFailedToLoad(error);
                    }
                }
            });
        }

    public boolean isAdReady()
    {
        // True once any native load has succeeded.
        return loadedAd != null;
    }

    public void setAdListener(final Listener adListener)
    {
        // Replaces any earlier listener. Null is accepted, because every callback site checks for
        // it before calling.
        this.adListener = adListener;
    }

    @Override
    public void destroy()
    {
        super.destroy();
        if (this.viewabilityCallback != null) {
            this.viewabilityCallback = null;
        }
        if (this.visibilityTimer != null) {
            // Stopping the timer ends further ticks for the current binding.
            this.visibilityTimer.stop();
            this.visibilityTimer = null;
        }
        if (this.adListener != null) {
            this.adListener = null;
        }

        destroyed = true;
    }

    @Override
    public boolean isDestroyed() {
        return destroyed;
    }

    public void bindView(final View view)
    {
        // The callback records its creation time, so the 30000 ms window is measured from the
        // bindView call. A timer of an earlier binding is stopped first.
        if (visibilityTimer != null) {
            visibilityTimer.stop();
        }
        this.viewabilityCallback = new VisibilityTimer.Callback() {
            // Set once, when the callback is created.
            long startTime;

            {
                this.startTime = System.currentTimeMillis();
            }

            @Override
            public void onTick() {
                // Tracking requests are posted to the main looper. The timer is then stopped so
                // the view is counted once per binding, and trackingSent keeps a later binding of
                // the same ad from counting it again.
                if (view != null && view.isShown()) {
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            if (!loadedAd.trackingSent) {
                                for(String trackingUrl: loadedAd.trackingUrls) {
                                    HttpUtils.ping(trackingUrl);
                                }
                                loadedAd.trackingSent = true;
                            }
                        }
                    });

                    visibilityTimer.stop();
                } else if (this.startTime + 30000L < System.currentTimeMillis()) {
                    visibilityTimer.stop();
                }
            }
        };

        // The new timer replaces the field, so destroy and the next bindView stop this one.
        visibilityTimer = new VisibilityTimer(viewabilityCallback, 1000);
        visibilityTimer.start();
    }

    public void click()
    {
        // Opens loadedAd.clickUrl with ACTION_VIEW, using the SDK-wide context from
        // Belvovik.getContext.
        final Intent intent = new Intent("android.intent.action.VIEW");
        intent.setData(Uri.parse(loadedAd.clickUrl));
        // Android requires FLAG_ACTIVITY_NEW_TASK when an activity is
        // started from a context that is not an Activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Belvovik.getContext().startActivity(intent);
    }

    public NativeAdData getLastLoadedAd()
    {
        // Returns null before any load, otherwise a newly converted copy on each call.
        return loadedAd == null ? null : loadedAd.toNativeAdData();
    }

    public interface Listener
    {
        void onAdLoaded(NativeAdData data);

        void onAdFailedToLoad(BelvovikError errors);
    }
}
