/*
 * Initializes the AppLovin SDK for the given context through its static initializeSdk call.
 */
package com.braleno.sdk.applovin;

import android.content.Context;

import com.applovin.sdk.AppLovinSdk;

public class AppLovinInitializer {
    public static void initialize(Context context, String appId) {
        AppLovinSdk.initializeSdk(context);
    }
}
