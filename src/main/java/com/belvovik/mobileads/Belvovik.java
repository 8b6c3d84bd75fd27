package com.belvovik.mobileads;

import android.content.Context;

/**
 * SDK settings: the application context, test mode and the ad server address. The app calls
 * initialize(context) once at start-up, before it creates any ad.
 */
public final class Belvovik {

    /**
     * Null until initialize runs.
     */
    private static Context context;
    private static boolean testMode = false;
    /**
     * Zones are requested from serverUrl + "/zone/" + zone id.
     */
    private static String serverUrl = "https://adserver.example";

    private Belvovik() {
    }

    public static void initialize(Context context) {
        // The application context, so this static field holds no activity.
        Belvovik.context = context.getApplicationContext();
    }

    public static Context getContext() {
        return context;
    }

    /**
     * In test mode banners ask for the test zone instead of their own.
     */
    public static void setTestMode(boolean testMode) {
        Belvovik.testMode = testMode;
    }

    public static boolean isTestMode() {
        return testMode;
    }

    /**
     * Give the address without a trailing slash, because paths are appended starting with "/".
     */
    public static void setServerUrl(String serverUrl) {
        Belvovik.serverUrl = serverUrl;
    }

    public static String getServerUrl() {
        return serverUrl;
    }
}
