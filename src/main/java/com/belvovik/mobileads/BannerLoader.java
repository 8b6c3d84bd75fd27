/*
 * Turns the zone answer from AbstractAd.loadContent into a BannerAdListener call, holding the
 * result in pendingResponse or pendingError until deliver() finds the loader resumed with a
 * listener. Only HTML with text counts as a banner. Any other answer becomes a failure. deliver()
 * is tried on every result and again at resume(), and it clears both pending fields once it has
 * spoken. The parcel carries the zone id, then the HTML or null, in that order.
 */
package com.belvovik.mobileads;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.belvovik.mobileads.models.BelvovikError;

/**
 * Loads the banners of one zone for a banner view. While paused it keeps a result and hands it on
 * at resume(). It is parcelled with the last banner, so a recreated view shows it again.
 */
public final class BannerLoader extends AbstractAd implements Parcelable {

    public static final Creator<BannerLoader> CREATOR = new Creator<BannerLoader>() {
        @Override
        public BannerLoader createFromParcel(Parcel in) {
            // Fields are read in the order writeToParcel wrote them. The restored loader starts
            // paused with nothing pending, so resume() on it reports nothing until a new load.
            BannerLoader loader = new BannerLoader(in.readString());
            String html = in.readString();
            if (html != null) {
                loader.response = new AdResponse(html);
            }
            return loader;
        }

        @Override
        public BannerLoader[] newArray(int size) {
            return new BannerLoader[size];
        }
    };

    public interface BannerAdListener {
        void onResponseLoaded(AdResponse response);

        void onResponseFailed(BelvovikError error);
    }

    public BannerAdListener listener;
    public AdResponse response;
    /**
     * It starts true, so a result that arrives before the first resume() is held rather than lost.
     */
    private boolean paused = true;
    private AdResponse pendingResponse;
    private BelvovikError pendingError;

    public BannerLoader(String zoneId) {
        super(zoneId);
    }

    public void load() {
        loadContent(new AdLoadCallback() {
            @Override
            public <T extends AdContent> void onTypedLoaded(T result) {
                // A JSON or VAST answer for this zone comes back as another content type and is
                // reported through the same failure path as INVALID_ZONE.
                if (result.getContentType() != BannerContent.class) {
                    onRequestFailed(BelvovikError.INVALID_ZONE);
                } else if (TextUtils.isEmpty(((BannerContent) result).adHtml)) {
                    // Null or empty HTML means the server had no ad.
                    onRequestFailed(BelvovikError.NO_AD);
                } else {
                    response = new AdResponse(((BannerContent) result).adHtml);
                    // The response field survives for parcelling, while pendingResponse is
                    // consumed by deliver().
                    pendingResponse = response;
                    deliver();
                }
            }

            @Override
            public void onRequestFailed(BelvovikError error) {
                pendingError = error;
                deliver();
            }
        });
    }

    private void deliver() {
        // Returning here leaves the pending fields untouched, so they are delivered later.
        if (paused || listener == null) {
            return;
        }
        // The response wins: if an error is also pending, it is dropped when both are cleared
        // below.
        if (pendingResponse != null) {
            listener.onResponseLoaded(pendingResponse);
        } else if (pendingError != null) {
            listener.onResponseFailed(pendingError);
        }
        pendingResponse = null;
        pendingError = null;
    }

    public void pause() {
        paused = true;
    }

    public void resume() {
        paused = false;
        deliver();
    }

    @Override
    public void destroy() {
        super.destroy();
        // With the listener gone, a later resume() delivers nothing, and AbstractAd also stops
        // answering once destroyed.
        listener = null;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(getAdZoneId());
        dest.writeString(response == null ? null : response.html);
    }
}
