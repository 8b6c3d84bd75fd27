/*
 * Holds the publisher settings as plain public fields. The two arrays default to empty, so
 * settings without networks or formats iterate as empty rather than null, and describe joins a
 * network's name, kind and formats into one line of text.
 */
package com.braleno.sdk.models;

import java.util.Arrays;

/**
 * The publisher settings the init request downloads: the networks to start and their formats.
 */
public class AppSettings {
    public String appId;
    public SettingsNetwork[] networks = new SettingsNetwork[0];

    public static class SettingsNetwork {
        public String name;
        public AdNetworkKind kind;
        public String appId;
        public String appKey;
        public SettingsAdFormat[] adFormats = new SettingsAdFormat[0];

        public String describe() {
            return name + " (" + kind + ", " + Arrays.toString(adFormats) + ")";
        }
    }

    public static class SettingsAdFormat {
        public AdFormat type;

        @Override
        public String toString() {
            // String.valueOf prints an unset type as "null" instead of throwing.
            return String.valueOf(type);
        }
    }
}
