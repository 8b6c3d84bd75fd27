/*
 * Stand-in for the configuration store of the InMobi ad SDK (an ad network, not rebuilt here):
 * it holds the loaded click configuration and copies it into the configs it is asked to fill.
 */
package com.inmobi.commons.core.configs;

public final class b {

    private static final b instance = new b();

    /** The loaded click configuration. */
    private final h loaded = new h();

    private b() {
    }

    public static b a() {
        return instance;
    }

    /** Fills the given config in place from the loaded one; the listener, if any, is not used. */
    public void a(h config, Object listener) {
        synchronized (loaded) {
            config.a = loaded.a;
            config.f = loaded.f;
        }
    }
}
