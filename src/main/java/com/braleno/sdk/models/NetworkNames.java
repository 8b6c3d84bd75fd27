package com.braleno.sdk.models;

import java.util.Locale;

/**
 * The partner networks known by name; the server may write a name in any case and spacing.
 */
public enum NetworkNames {
    APPLOVIN, INMOBI, MOBVISTA, STARTAPP, TAPJOY, UNITY_ADS, UNKNOWN;

    /**
     * Lower case letters and digits only, so "Unity Ads", "unity_ads" and "UnityAds" are one name.
     */
    public static String normalize(String name) {
        // Locale.US lowers "I" to "i" whatever the device locale is.
        return name == null ? null : name.toLowerCase(Locale.US).replaceAll("[^a-z0-9]", "");
    }

    public static NetworkNames kindOf(String name) {
        String normalized = normalize(name);
        for (NetworkNames kind : values()) {
            // Constant names are normalized too, so UNITY_ADS matches "unityads". A null name
            // matches nothing and gives UNKNOWN.
            if (normalize(kind.name()).equals(normalized)) return kind;
        }
        return UNKNOWN;
    }
}
