/*
 * Connects the Tapjoy SDK with the given app ID and an empty option table.
 */
package com.braleno.sdk.tapjoy;

import android.content.Context;

import com.tapjoy.Tapjoy;

import java.util.Hashtable;

public class TapjoyInitializer {
    public static void connectTapjoy(Context context, String appId) {
        Tapjoy.connect(context, appId, new Hashtable<String, Object>(), null);
    }
}
