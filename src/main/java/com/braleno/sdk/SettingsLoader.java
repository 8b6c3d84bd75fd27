/*
 * Downloads the publisher settings from the server's /init path. For each distinct SDK-kind
 * network it runs partner initialization once, and it gathers every advertised ad format. When
 * auto-load is on, it then starts rewarded-video and interstitial loads. init() creates the loader
 * and starts the request. The callbacks record either the settings or the error, then drop the
 * Activity, which callers can check through isSettingsLoaded and isSettingsTaskFinished.
 * checkDependencies is a separate static check of manifest entries, permissions and library
 * classes.
 */
package com.braleno.sdk;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;

import com.applovin.sdk.AppLovinSdk;
import com.braleno.sdk.adapter.AdAdapterFactory;
import com.braleno.sdk.exception.AdErrorException;
import com.braleno.sdk.exception.MediationException;
import com.braleno.sdk.models.AdFormat;
import com.braleno.sdk.models.AdNetworkKind;
import com.braleno.sdk.models.AppSettings;
import com.braleno.sdk.models.NetworkNames;
import com.braleno.sdk.net.ConfigRequest;
import com.braleno.sdk.net.RequestCallback;
import com.braleno.sdk.utils.ActivityChecks;
import com.braleno.sdk.utils.Logger;
import com.braleno.sdk.utils.PermissionUtil;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.inmobi.sdk.InMobiSdk;
import com.mobvista.msdk.MobVistaSDK;
import com.startapp.android.publish.adsCommon.StartAppSDK;
import com.tapjoy.Tapjoy;
import com.unity3d.ads.UnityAds;

import java.util.ArrayList;
import java.util.List;

public class SettingsLoader implements RequestCallback<AppSettings> {
    private static final String logTag = SettingsLoader.class.getSimpleName();
    private AppSettings settings;
    private ConfigRequest settingsTask;
    private Exception loadError;
    public String appId;

    /**
     * Kept only until one of the callbacks runs; each callback path sets it to null.
     */
    private Activity activity;

    public static SettingsLoader init(Activity activity) {
        SettingsLoader loader = new SettingsLoader(activity);
        loader.fetchSettings();
        return loader;
    }

    public SettingsLoader(Activity activity) {
        this.activity = activity;
    }

    private void fetchSettings() {
        // A request still running is cancelled before being replaced, so only the newest request
        // feeds the callbacks.
        if (settingsTask != null) {
            settingsTask.cancel(true);
        }

        settingsTask = new ConfigRequest();
        settingsTask.setCallback(this);
        settingsTask.execute(AMSDK.getServerUrl() + "/init");
    }

    @Override
    public void onSuccess(AppSettings settings) {
        this.settings = settings;
        appId = settings.appId;

        List<String> loaded = new ArrayList<>();
        List<AdFormat> autoLoadFormat = new ArrayList<>();

        for (AppSettings.SettingsNetwork network : settings.networks) {
            // A null entry or a nameless network is logged and skipped, so it is neither
            // initialized nor scanned for formats.
            if (network == null || network.name == null) {
                Logger.warn(logTag, network == null ? "NULL" : network.describe());
                continue;
            }

            // loaded holds normalized names, so a repeat is skipped whatever its case or form.
            if (loaded.contains(NetworkNames.normalize(network.name)))
                continue;

            // Only SDK-kind networks are initialized and recorded in loaded. A repeated non-SDK
            // name therefore passes the duplicate check again and has its formats rescanned.
            if (network.kind == AdNetworkKind.SDK) {
                Logger.info(logTag, "Initializing " + network.name);
                // Any Throwable from a partner's initialization is logged so one failing network
                // does not stop the others. The network is still recorded below, so a repeated
                // entry does not retry it.
                try {
                    boolean success = AdAdapterFactory.initNetwork(activity, network);
                    if (!success)
                        Logger.warn(logTag, "No initialization logic found for network - " + network.name);
                } catch (Throwable t) {
                    Logger.log("Error initializing partner SDK (" + network.name + ")\n" + Logger.getStackTrace(t));
                }

                loaded.add(NetworkNames.normalize(network.name));
            }

            // Formats are collected from every network that was not skipped, whatever its kind.
            for (AppSettings.SettingsAdFormat format : network.adFormats) {
                if (format == null || format.type == null) {
                    Logger.warn(logTag, network.name + " has no ad format or unknown format name");
                    continue;
                }

                // Keeps the order in which formats are first seen, without repeats. For example,
                // networks offering [BANNER, VIDEO] and [INTERSTITIAL, VIDEO] give [BANNER, VIDEO,
                // INTERSTITIAL].
                if (!autoLoadFormat.contains(format.type))
                    autoLoadFormat.add(format.type);
            }
        }

        if (AMSDK.isAutoLoad()) {
            for (AdFormat format : autoLoadFormat) {
                // INTERSTITIAL and VIDEO both call AMInterstitial.load, so when both are present
                // it is called twice. BANNER and other formats are not loaded here.
                switch (format) {
                    case REWARDED_VIDEO:
                        AMRewardedVideo.load(activity);
                        break;
                    case INTERSTITIAL:
                    case VIDEO:
                        AMInterstitial.load(activity);
                        break;
                    default:
                        break;
                }
            }
        }

        activity = null;
    }

    @Override
    public void onError(Exception exception) {
        // Once an error is stored, isSettingsLoaded reports false whether or not settings were
        // set.
        loadError = exception;
        activity = null;

        Logger.log("Error loading settings: " + Logger.getStackTrace(exception));
    }

    @Override
    public void onCancelled(boolean noConnection) {
        activity = null;
        // Cancellation goes through onError, so it records loadError and logs like any other
        // failure.
        if (noConnection)
            onError(new AdErrorException("No internet connection"));
        else
            onError(new IllegalStateException("Publisher settings download canceled"));
    }

    boolean isSettingsLoaded() {
        return settings != null && loadError == null;
    }

    boolean isSettingsTaskFinished() {
        // False before a request exists and while it is still running, so it cannot tell success
        // from failure; isSettingsLoaded does that.
        return settingsTask != null && settingsTask.getStatus() == AsyncTask.Status.FINISHED;
    }

    /**
     * Checks run in order, and the first missing activity, permission or Play Services class
     * throws. The partner SDK classes after that are optional: a missing one is only logged.
     */
    public static void checkDependencies(final Context context) throws MediationException {
        if (context == null) {
            throw new MediationException("Context can't be null");
        }
        if (!ActivityChecks.isActivityDeclared(context, AMActivity.class)) {
            throw new MediationException("The activity " + AMActivity.class.getName()
                    + " not present in AndroidManifest. SDK could not be initialized.");
        }
        if (!ActivityChecks.isActivityDeclared(context, AMBrowser.class)) {
            throw new MediationException("The activity " + AMBrowser.class.getName()
                    + " not present in AndroidManifest. SDK could not be initialized.");
        }
        if (!PermissionUtil.hasPermission(context, "android.permission.INTERNET")) {
            throw new MediationException("Manifest is missing INTERNET permissions. SDK could not be initialized.");
        }
        if (!PermissionUtil.hasPermission(context, "android.permission.ACCESS_NETWORK_STATE")) {
            throw new MediationException("Manifest is missing ACCESS_NETWORK_STATE permissions. SDK could not be initialized.");
        }
        try {
            // Resolving the class literal throws NoClassDefFoundError when the class is absent
            // from the classpath, which is what each of these probes relies on.
            AdvertisingIdClient.class.getName();
        } catch (NoClassDefFoundError error){
            throw new MediationException("Missing base Play Services dependency. SDK could not be initialized.");
        }

        try {
            AppLovinSdk.class.getName();
        } catch (NoClassDefFoundError error){
            Logger.log("Missing AppLovin dependency");
        }

        try {
            InMobiSdk.class.getName();
        } catch (NoClassDefFoundError error){
            Logger.log("Missing InMobi dependency");
        }

        try {
            MobVistaSDK.class.getName();
        } catch (NoClassDefFoundError error){
            Logger.log("Missing MobVista dependency");
        }

        try {
            StartAppSDK.class.getName();
        } catch (NoClassDefFoundError error){
            Logger.log("Missing StartApp dependency");
        }

        try {
            Tapjoy.class.getName();
        } catch (NoClassDefFoundError error){
            Logger.log("Missing Tapjoy dependency");
        }

        try {
            UnityAds.class.getName();
        } catch (NoClassDefFoundError error){
            Logger.log("Missing UnityAds dependency");
        }
    }
}
