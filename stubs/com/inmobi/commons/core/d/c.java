/*
 * Stand-in for the telemetry component of the InMobi ad SDK (an ad network, not rebuilt here):
 * error events are written to the log.
 */
package com.inmobi.commons.core.d;

import android.util.Log;

public final class c {

    private static final c instance = new c();

    private c() {
    }

    public static c a() {
        return instance;
    }

    public void a(b event) {
        Log.w("InMobi", "SDK error", event.a);
    }
}
