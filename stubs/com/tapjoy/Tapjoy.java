/*
 * Stand-in for the Tapjoy SDK (com.tapjoy.Tapjoy): the members the braleno initializer and adapter
 * call. connect() succeeds at once.
 */
package com.tapjoy;

import android.app.Activity;
import android.content.Context;

import java.util.Hashtable;

public final class Tapjoy {
    private static boolean connected;
    private static Activity activity;

    private Tapjoy() {
    }

    /**
     * The connect listener is not reported to.
     */
    public static void connect(Context context, String sdkKey, Hashtable<String, ?> flags, Object connectListener) {
        connected = true;
    }

    public static boolean isConnected() {
        return connected;
    }

    public static void setActivity(Activity activity) {
        Tapjoy.activity = activity;
    }

    public static TJPlacement getPlacement(String name, TJPlacementListener listener) {
        return new TJPlacement(name, listener);
    }
}
