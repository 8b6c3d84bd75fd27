/*
 * Stand-in for an error event of the InMobi ad SDK's telemetry (an ad network, not rebuilt here).
 */
package com.inmobi.commons.core.d;

public final class b {

    final Exception a;

    public b(Exception e) {
        a = e;
    }
}
