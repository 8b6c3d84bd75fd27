package com.belvovik.mobileads;

import android.os.Parcel;

import com.belvovik.mobileads.models.NativeAdData;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A native ad, parsed from the server's JSON: title, description, icon, image, call to action,
 * click URL and the tracking URLs pinged once the ad has been seen.
 */
public final class NativeAdContent extends AdContent {

    public static final Creator<NativeAdContent> CREATOR = new Creator<NativeAdContent>() {
        @Override
        public NativeAdContent createFromParcel(Parcel in) {
            // trackingSent is not parcelled, so it comes back false.
            return new NativeAdContent(in.readString());
        }

        @Override
        public NativeAdContent[] newArray(int size) {
            return new NativeAdContent[size];
        }
    };

    public final String clickUrl;
    public final String[] trackingUrls;
    /**
     * Set once the tracking URLs have been pinged, so a view bound again is not counted twice.
     */
    public boolean trackingSent = false;
    private final NativeAdData data;

    public NativeAdContent(String json) {
        super(json);
        try {
            JSONObject ad = new JSONObject(json);
            // optString gives "" for a missing field.
            data = new NativeAdData(ad.optString("title"), ad.optString("description"),
                    ad.optString("icon"), ad.optString("image"), ad.optString("cta"));
            // click_url is required. Without it the constructor throws, and loadContent reports
            // REQUEST_FAILED.
            clickUrl = ad.getString("click_url");
            JSONArray tracking = ad.optJSONArray("tracking");
            // A missing tracking array gives an empty array, not null.
            trackingUrls = new String[tracking == null ? 0 : tracking.length()];
            for (int i = 0; i < trackingUrls.length; i++) {
                trackingUrls[i] = tracking.getString(i);
            }
        } catch (JSONException e) {
            // Unchecked, so it passes through fetch's IOException signature and is caught by
            // loadContent.
            throw new IllegalArgumentException("Bad native ad", e);
        }
    }

    public NativeAdData toNativeAdData() {
        return data;
    }
}
