package com.braleno.sdk;

import android.app.Activity;
import android.content.Context;

import com.braleno.sdk.exception.MediationException;
import com.braleno.sdk.listeners.AdListener;
import com.braleno.sdk.models.AdFormat;
import com.braleno.sdk.net.InitRequestBuilder;
import com.braleno.sdk.utils.Logger;

import java.util.EnumMap;
import java.util.Map;

/**
 * Entry point of the mediation SDK: init(activity, appKey) downloads the publisher settings and
 * starts the partner networks; the format classes (AMInterstitial, AMRewardedVideo) load and show.
 */
public class AMSDK {
    private static final String TAG = AMSDK.class.getSimpleName();
    /**
     * One listener per format; EnumMap allows null values, so setting null removes the listener as
     * seen by getListener.
     */
    private static final Map<AdFormat, AdListener> listeners = new EnumMap<>(AdFormat.class);
    private static String serverUrl = "https://adserver.example";
    private static Context context;
    private static SettingsLoader settingsLoader;
    private static boolean initFailed = false;
    private static boolean autoLoad = true;
    private static boolean testMode = false;
    private static String userAge;
    private static String gender;
    private static String keyWord;
    private static String language;

    /**
     * May be called again; each call replaces the context and loader and resets the failure flag.
     */
    public static synchronized void init(Activity activity, String appKey) {
        // The application context is kept, so this static field never holds on to the activity
        // itself.
        context = activity.getApplicationContext();
        // Cleared first so that a failed re-init leaves isInitSuccess false instead of reporting
        // the previous loader.
        settingsLoader = null;
        try {
            SettingsLoader.checkDependencies(context);
        } catch (MediationException e) {
            // Lets isInitFinished report true even though no settings download was started.
            initFailed = true;
            Logger.error(TAG, e.getMessage());
            return;
        }
        initFailed = false;
        InitRequestBuilder.setAppId(appKey);
        settingsLoader = SettingsLoader.init(activity);
    }

    public static Context getContext() {
        return context;
    }

    /**
     * Success needs both the checks passed and the settings downloaded; a download still running
     * counts as not successful.
     */
    public static synchronized boolean isInitSuccess() {
        return settingsLoader != null && settingsLoader.isSettingsLoaded();
    }

    /**
     * True once init has failed its checks, or its settings download has ended either way.
     */
    public static synchronized boolean isInitFinished() {
        return initFailed || (settingsLoader != null && settingsLoader.isSettingsTaskFinished());
    }

    /**
     * The mediation server's base address; the settings are fetched from its /init.
     */
    public static String getServerUrl() {
        return serverUrl;
    }

    public static void setServerUrl(String url) {
        serverUrl = url;
    }

    public static synchronized AdListener getListener(AdFormat format) {
        return listeners.get(format);
    }

    public static synchronized void setListener(AdFormat format, AdListener listener) {
        listeners.put(format, listener);
    }

    /**
     * With auto-load on (the default), the formats of the settings load after init, a closed ad
     * loads the next one, and show() before an ad is ready loads one and shows it.
     */
    public static boolean isAutoLoad() {
        return autoLoad;
    }

    public static void setAutoLoad(boolean autoLoad) {
        AMSDK.autoLoad = autoLoad;
    }

    /**
     * Test mode asks the server for test ads.
     */
    public static boolean isTestMode() {
        return testMode;
    }

    public static String getUserAge() {
        return userAge;
    }

    public static String getGender() {
        return gender;
    }

    public static String getKeyWord() {
        return keyWord;
    }

    public static String getLanguage() {
        return language;
    }
}
