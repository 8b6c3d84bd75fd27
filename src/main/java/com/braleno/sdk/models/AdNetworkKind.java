package com.braleno.sdk.models;

/**
 * How a network is mediated: through its own SDK, or through creatives the mediation server
 * serves itself (API).
 */
public enum AdNetworkKind {
    SDK, API;

    /**
     * Where the ad of one network in an ad response comes from.
     */
    public enum AdSource {
        /**
         * Parsed by constant name ignoring case; any other value parses to null.
         */
        SDK, API
    }
}
