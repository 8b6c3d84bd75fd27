/*
 * Starts the StartApp SDK with the given app ID and turns off its splash ad. The context must be
 * an Activity, because it is cast to one.
 */
package com.braleno.sdk.startapp;

import android.app.Activity;
import android.content.Context;

import com.startapp.android.publish.adsCommon.StartAppAd;
import com.startapp.android.publish.adsCommon.StartAppSDK;

public class StartAppInitializer {
    public static void initStartApp(Context context, String appId) {
        StartAppSDK.init((Activity) context, appId, false);
        StartAppAd.disableSplash();
    }
}
