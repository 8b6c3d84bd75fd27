package com.braleno.sdk.adapter;

import android.app.Activity;

import com.braleno.sdk.applovin.AppLovinBannerAdapter;
import com.braleno.sdk.applovin.AppLovinInitializer;
import com.braleno.sdk.applovin.AppLovinInterstitialAdapter;
import com.braleno.sdk.applovin.AppLovinRewardedAdapter;
import com.braleno.sdk.web.WebBanner;
import com.braleno.sdk.web.WebInterstitial;
import com.braleno.sdk.inmobi.InMobiBannerAdapter;
import com.braleno.sdk.inmobi.InMobiInitializer;
import com.braleno.sdk.inmobi.InMobiInterstitialAdapter;
import com.braleno.sdk.mobvista.MobVistaInitializer;
import com.braleno.sdk.mobvista.MobVistaInterstitialAdapter;
import com.braleno.sdk.mobvista.MobVistaRewardVideoAdapter;
import com.braleno.sdk.startapp.StartAppBanner;
import com.braleno.sdk.startapp.StartAppInitializer;
import com.braleno.sdk.startapp.StartAppInterstitial;
import com.braleno.sdk.tapjoy.TapjoyInitializer;
import com.braleno.sdk.tapjoy.TapjoyInterstitial;
import com.braleno.sdk.unityads.UnityAdsInterstitial;
import com.braleno.sdk.models.AdFormat;
import com.braleno.sdk.models.AdNetworkKind;
import com.braleno.sdk.models.AdResponse;
import com.braleno.sdk.models.AppSettings;
import com.braleno.sdk.models.NetworkNames;

/**
 * A factory for creating an adapter for any mediated ad network.
 */
public class AdAdapterFactory {

    /**
     * Creates an adapter for any fullscreen ad formats.
     * This method is intended for creating interstitial or rewarded video adapters.
     *
     * @param listener an ad events listener
     * @param network  the ad network object to create an adapter for
     * @return a new instance of an adapter for the given network object, or null
     */
    public static AdAdapter createFullscreenAdapter(AdAdapterListener listener, AdResponse.MediationNetwork network) {
        // Staying null means the network is unsupported, or its format has no adapter here.
        AdAdapter adapter = null;

        if (network == null) return null;

        // API-sourced networks always get the web adapter, whatever their name. The name is only
        // read for SDK networks.
        if (network.source == AdNetworkKind.AdSource.API) {

            adapter = new WebInterstitial(listener, network);

        } else if (network.networkName != null) { // sdk based mediation networks

            // Kinds without a case leave the adapter null.
            switch (NetworkNames.kindOf(network.networkName)) {
                case STARTAPP:
                    adapter = new StartAppInterstitial(listener, network);
                    break;
                case INMOBI:
                    adapter = new InMobiInterstitialAdapter(listener, network);
                    break;
                case UNITY_ADS:
                    adapter = new UnityAdsInterstitial(listener, network);
                    break;
                case MOBVISTA:
                    // MobVista and AppLovin need the format to pick a class. Any format other than
                    // interstitial or rewarded video leaves null.
                    if (network.adFormat == AdFormat.INTERSTITIAL)
                        adapter = new MobVistaInterstitialAdapter(listener, network);
                    else if (network.adFormat == AdFormat.REWARDED_VIDEO)
                        adapter = new MobVistaRewardVideoAdapter(listener, network);
                    break;
                case TAPJOY:
                    adapter = new TapjoyInterstitial(listener, network);
                    break;
                case APPLOVIN:
                    if (network.adFormat == AdFormat.INTERSTITIAL)
                        adapter = new AppLovinInterstitialAdapter(listener, network);
                    else if (network.adFormat == AdFormat.REWARDED_VIDEO)
                        adapter = new AppLovinRewardedAdapter(listener, network);
                    break;
            }
        }

        return adapter;
    }

    /**
     * Creates an adapter for any banner ad format.
     * This method is intended for creating banner adapters for any banner sizes.
     *
     * @param listener an ad events listener
     * @param network  the ad network object to create an adapter for
     * @return a new instance of an adapter for the given network object, or null
     */
    public static AdAdapterBase createBannerAdapter(AdAdapterListener listener, AdResponse.MediationNetwork network) {
        // Only StartApp, InMobi and AppLovin have banner adapters; other SDK kinds return null.
        AbstractBannerAdapter adapter = null;

        if (network == null) return null;

        if (network.source == AdNetworkKind.AdSource.API) {

            adapter = new WebBanner(listener, network);

        } else if (network.networkName != null) { // sdk based mediation networks

            switch (NetworkNames.kindOf(network.networkName)) {
                case STARTAPP:
                    adapter = new StartAppBanner(listener, network);
                    break;
                case INMOBI:
                    adapter = new InMobiBannerAdapter(listener, network);
                    break;
                case APPLOVIN:
                    adapter = new AppLovinBannerAdapter(listener, network);
                    break;
            }
        }

        return adapter;
    }

    /**
     * Initializes an ad network object for the BraleNo SDK.
     *
     * @param activity the current activity
     * @param settings an ad network config model
     * @return true if the network is supported and was initialized, false otherwise
     */
    public static boolean initNetwork(Activity activity, AppSettings.SettingsNetwork settings)
            throws NoClassDefFoundError {
        // Missing input returns false without initializing anything.
        if (activity == null || settings == null || settings.name == null)
            return false;

        // Each initializer touches its network's SDK classes, so a network whose library is absent
        // surfaces here as NoClassDefFoundError. Unity Ads has a fullscreen adapter but no case
        // here, so it returns false.
        switch (NetworkNames.kindOf(settings.name)) {
            case STARTAPP:
                // Credentials differ per network: StartApp and InMobi take appKey, Tapjoy and
                // AppLovin take appId, and MobVista takes both.
                StartAppInitializer.initStartApp(activity, settings.appKey);
                return true;
            case INMOBI:
                InMobiInitializer.init(activity, settings.appKey);
                return true;
            case MOBVISTA:
                MobVistaInitializer.init(activity, settings.appKey, settings.appId);
                return true;
            case TAPJOY:
                TapjoyInitializer.connectTapjoy(activity, settings.appId);
                return true;
            case APPLOVIN:
                AppLovinInitializer.initialize(activity, settings.appId);
                return true;
        }

        return false;
    }
}
