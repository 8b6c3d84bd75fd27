package com.braleno.sdk.utils;

import android.net.Uri;

/**
 * Events the ad fragments report to their activity, as braleno://tracking/NAME URIs.
 */
public enum TrackingEvent {
    EVENT_INTERSTITIAL_IMPRESSION,
    ACTION_INTERSTITIAL_CLICK,
    ACTION_INTERSTITIAL_CLOSE,
    EVENT_VIDEO_IMPRESSION,
    ACTION_VIDEO_CLICK,
    EVENT_VIDEO_COMPLETE,
    ACTION_VIDEO_CLOSE;

    public Uri toUri() {
        // Built from name(), so renaming a constant changes its URI.
        return Uri.parse("braleno://tracking/" + name());
    }

    /**
     * Null for a URI that names no event.
     */
    public static TrackingEvent fromUri(Uri uri) {
        for (TrackingEvent event : values()) {
            // Only the last path segment is compared; scheme and host are not checked. A URI
            // without a path gives null.
            if (event.name().equals(uri.getLastPathSegment())) return event;
        }
        return null;
    }
}
