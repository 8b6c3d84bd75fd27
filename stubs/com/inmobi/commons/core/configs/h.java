/*
 * Stand-in for the click-tracking configuration of the InMobi ad SDK (an ad network, not rebuilt
 * here): only the members the click workers read.
 */
package com.inmobi.commons.core.configs;

public final class h {

    /** How many times a click ping is retried after the first attempt. */
    public int a = 3;

    /** True when click pinging is switched off. */
    public boolean f = false;
}
