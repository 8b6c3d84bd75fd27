package com.braleno.sdk.models;

/**
 * Ad formats of the mediation; code is the value the ad request sends for the format.
 */
public enum AdFormat {
    /**
     * JsonParser matches constant names ignoring case, so renaming a constant changes which server
     * values match.
     */
    INTERSTITIAL("interstitial", "Interstitial", 1),
    VIDEO("video", "Video", 2),
    REWARDED_VIDEO("rewarded_video", "Rewarded video", 3),
    BANNER("banner", "Banner", 4);

    public final String label;
    public final String displayName;
    public final int code;

    AdFormat(String label, String displayName, int code) {
        this.label = label;
        this.displayName = displayName;
        this.code = code;
    }
}
