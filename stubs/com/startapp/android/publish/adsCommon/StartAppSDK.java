/*
 * Stand-in for the StartApp SDK (com.startapp.android.publish.adsCommon.StartAppSDK): the members
 * the braleno initializer calls.
 */
package com.startapp.android.publish.adsCommon;

import android.app.Activity;

public class StartAppSDK {
    private static String appId;

    public static void init(Activity activity, String appId, boolean returnAds) {
        StartAppSDK.appId = appId;
    }
}
