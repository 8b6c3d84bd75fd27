/*
 * Rotates interstitial ads across several ad networks, showing at most one per showAds call.
 * showInits stores the given context, which must be an Activity, and sets up every network in a
 * fixed order. showAds then reads the static queue, runs the branch for that value, and clears
 * MainActivity.isToShow so its loop stops. Each per-network show method writes its own number into
 * queue, which is how the next call knows where the rotation stands. The show methods rely on the
 * objects and the activity field that showInits fills, so showInits has to run first.
 * MainActivity.isToShow, isToShowUnity and fragPos are static flags shared with other screens and
 * both read and written here.
 */
package com.bravario.lafunder.kidspatternlock;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.belvovik.mobileads.ads.BelvovikInterstitial;
import com.adcolony.sdk.AdColony;
import com.adcolony.sdk.AdColonyInterstitial;
import com.adcolony.sdk.AdColonyInterstitialListener;
import com.aerserv.sdk.AerServConfig;
import com.aerserv.sdk.AerServEvent;
import com.aerserv.sdk.AerServEventListener;
import com.aerserv.sdk.AerServInterstitial;
import com.braleno.sdk.AMInterstitial;
import com.braleno.sdk.AMSDK;
import com.braleno.sdk.listeners.AMListener;
import com.braleno.sdk.models.AMError;
import com.inmobi.ads.InMobiAdRequest;
import com.inmobi.ads.InMobiAdRequestStatus;
import com.inmobi.ads.InMobiInterstitial;
import com.inmobi.sdk.InMobiSdk;
import com.mobfox.sdk.interstitialads.InterstitialAd;
import com.mopub.mobileads.MoPubInterstitial;
import com.evnotro.sdk.AdsManager;
import com.evnotro.sdk.AdsRequest;
import com.evnotro.sdk.RequestEventListener;
import com.unity3d.ads.IUnityAdsListener;
import com.unity3d.ads.UnityAds;

import java.util.List;

/**
 * Extends Activity, and this instance itself is passed to InMobiInterstitial.requestAd, while the
 * other SDK calls receive the activity field instead.
 */
public class AdsLoaderManager extends Activity {

    private MoPubInterstitial moPubInterstitial;
    private AerServConfig aerServConfig;
    private AerServInterstitial aerServInterstitial;
    private InterstitialAd mobFoxInterstitial;
    private BelvovikInterstitial belvovikInterstitial;
    public AdsRequest adsRequest;
    public AdColonyInterstitial adColonyInterstitial;
    public InMobiAdRequest mInMobiAdRequest;
    public InMobiInterstitial.InterstitialAdRequestListener interstitialAdRequestListener;
    /**
     * context and activity are the same object, set by showInits; activity is the cast copy that
     * most SDK calls and show methods receive.
     */
    public Context context;
    public Activity activity;
    /**
     * Static, so the rotation position is shared by every instance and kept between calls; 0
     * starts at MobFox, and the show methods set it to 1 through 9.
     */
    public static int queue = 0;


    private void mobFoxMan(Context context) { //ONE
        Log.e("MEGATAG", "Fox------");

        // The number written here selects the showAds branch for the next call, so 1 leads to
        // aerServMan.
        queue = 1;
        mobFoxInterstitial.show();
    }

    private void aerServMan(Context context) { //TWO
        Log.e("MEGATAG", "AerServ----------");

        queue = 2;
        aerServInterstitial.show();
    }

    private void moPubMan() { //THREE
        Log.e("MEGATAG", "MoPub------------");

        queue = 3;
        moPubInterstitial.show();
    }

    private void belvoVikMan() { //FOUR
        Log.e("MEGATAG", "BelvoVik--------------");

        queue = 4;
        // Up to three readiness checks. Each time the current interstitial is not ready, the field
        // is replaced by a new one for a fallback zone and loading starts, and the following check
        // tests that replacement; after the ID_2 object is created only one check remains.
        if (belvovikInterstitial.isAdReady()) {
            Log.e("MEGATAG", "BelvoVik ready 1");
            belvovikInterstitial.show(activity);
        }
        else if (!belvovikInterstitial.isAdReady()) {
            belvovikInterstitial = new BelvovikInterstitial("YOUR_BELVOVIK_FALLBACK_ZONE_ID_1");
            belvovikInterstitial.loadAd();
            Log.e("MEGATAG", "BelvoVik load 2");
        }

        if (belvovikInterstitial.isAdReady()) {
            Log.e("MEGATAG", "BelvoVik ready 2");
            belvovikInterstitial.show(activity);
        }
        else if (!belvovikInterstitial.isAdReady()) {
            belvovikInterstitial = new BelvovikInterstitial("YOUR_BELVOVIK_FALLBACK_ZONE_ID_2");
            belvovikInterstitial.loadAd();
            Log.e("MEGATAG", "BelvoVik load 3");
        }


        if (belvovikInterstitial.isAdReady()) {
            Log.e("MEGATAG", "BelvoVik ready 3");
            belvovikInterstitial.show(activity);
        }

    }

    private void unityAdsMan() { //FIVE
        Log.e("MEGATAG", "Unity-------------");

        queue = 5;
        // The queue 4 branch raises isToShowUnity right before calling this method, and it is
        // cleared here so UnityAds.show runs once for that raise.
        if (MainActivity.isToShowUnity) {
            MainActivity.isToShowUnity = false;
            UnityAds.show(activity);
        }


    }

    private void cactusAdsMan() { //SIX
        Log.e("MEGATAG", "Cactus--------------");

        queue = 6;
        // adsRequest stays null until cactusAdsInit has run, and then holds the request created
        // there.
        if (adsRequest != null) {
            adsRequest.Show();
        }

    }

    private void adColonyMan() { //SEVEN
        Log.e("MEGATAG", "Adcolony------------");

        queue = 7;
        // The field is only set when AdColony fills the request made in adColonyInit, so nothing
        // is shown before that.
        if (adColonyInterstitial != null)
            adColonyInterstitial.show();

    }

    private void inMobiMan() { //EIGHT
        Log.e("MEGATAG", "InMobi------------");

        queue = 8;

        // The listener shows the interstitial the request completes with; a failed request completes
        // with none. The log text says failed in every case.
        interstitialAdRequestListener = new InMobiInterstitial.InterstitialAdRequestListener() {
            @Override
            public void onAdRequestCompleted(InMobiAdRequestStatus inMobiAdRequestStatus, InMobiInterstitial inMobiInterstitial) {
                Log.e("MEGATAG", "InMobi failed " + inMobiAdRequestStatus.getMessage());

                if (inMobiInterstitial != null)
                    inMobiInterstitial.show();
            }
        };

        // Passes this object, not the activity field, as the context; the listener above decides
        // whether anything appears.
        InMobiInterstitial.requestAd(this, mInMobiAdRequest, interstitialAdRequestListener);

    }

    private void amMan(Activity activity) { //NINE
        Log.e("MEGATAG", "AM------");

        queue = 9;

        // The listener is set on AMInterstitial, not on an instance, and a new one replaces it on
        // every call; it only logs events.
        AMInterstitial.setListener(new AMListener() {
            @Override
            public void onFailed(AMError amError) {
                Log.e("MEGATAG", "AM failed error -> : " + amError.name());
            }

            @Override
            public void onLoaded() {
                Log.e("MEGATAG", "AM loaded");

            }

            @Override
            public void onShowed() {
                Log.e("MEGATAG", "AM showed");

            }

            @Override
            public void onClosed() {
                Log.e("MEGATAG", "AM closed");

            }

            @Override
            public void onClicked() {
                Log.e("MEGATAG", "AM clicked");

            }
        });

        AMInterstitial.show(activity);

    }


    private void mobFoxInit(Context context) {
        // Loading starts here so that mobFoxMan can call show later without loading first.
        mobFoxInterstitial = new InterstitialAd(context);
        InterstitialAd.getLocation(true);
        mobFoxInterstitial.setInventoryHash("YOUR_MOBFOX_INVENTORY_HASH");
        mobFoxInterstitial.load();
    }

    private void aerServInit(Context context) {
        aerServConfig = new AerServConfig(context, "YOUR_AERSERV_PLACEMENT_ID")
                .setEventListener(new AerServEventListener() {
                    @Override
                    public void onAerServEvent(AerServEvent aerServEvent, List<Object> list) {
                        Log.e("MEGATAG", "AerServ " + aerServEvent.toString());
                    }
                });
        // Preload is set on the config before the interstitial is built from that config.
        aerServConfig.setPreload(true);

        aerServInterstitial = new AerServInterstitial(aerServConfig);
    }

    private void moPubInit() {
        // Uses the activity field, so showInits must have set it before this runs.
        moPubInterstitial = new MoPubInterstitial(activity, "YOUR_MOPUB_AD_UNIT_ID");
        moPubInterstitial.load();
    }

    private void belvoVikInit() {
        belvovikInterstitial = new BelvovikInterstitial("YOUR_BELVOVIK_ZONE_ID");
        belvovikInterstitial.loadAd();
    }

    private void unityAdsInit() {

        // The listener only logs; showing is driven by unityAdsMan and the isToShowUnity flag.
        UnityAds.initialize(activity, "YOUR_UNITY_GAME_ID", new IUnityAdsListener() {
            @Override
            public void onUnityAdsReady(String placementId) {
                Log.e("MEGATAG", "Unity");
            }

            @Override
            public void onUnityAdsStart(String placementId) {
                Log.e("MEGATAG", "Unity start");
            }

            @Override
            public void onUnityAdsFinish(String placementId, UnityAds.FinishState finishState) {
                Log.e("MEGATAG", "Unity finish");
            }

            @Override
            public void onUnityAdsError(UnityAds.UnityAdsError unityAdsError, String message) {
                Log.e("MEGATAG", "Unity err " + unityAdsError.toString() + " - " + message);
            }
        });
    }

    private void cactusAdsInit() {
        AdsManager.Init("YOUR_CACTUS_APP_KEY", activity);

        // The request is loaded only after OnAdAvailable, and kept in adsRequest for cactusAdsMan
        // to show.
        adsRequest = AdsManager.CreateInterstitialRequest("YOUR_CACTUS_PLACEMENT_ID");
        adsRequest.AddEventListener(new RequestEventListener() {
            @Override
            public void OnAdAvailable(AdsRequest adsRequest) {
                Log.e("MEGATAG", "Cactus available");
                adsRequest.Load();
            }

            @Override
            public void OnAdLoaded(AdsRequest adsRequest) {
                Log.e("MEGATAG", "Cactus loaded");
            }

            @Override
            public void OnAdClosed(AdsRequest adsRequest) {
                Log.e("MEGATAG", "Cactus closed");
            }

            @Override
            public void OnError(AdsRequest adsRequest, String message) {
                Log.e("MEGATAG", "Cactus err " + message);
            }
        });
    }

    private void adColonyInit() {
        AdColony.configure(activity, "YOUR_ADCOLONY_APP_ID", "YOUR_ADCOLONY_ZONE_ID_1", "YOUR_ADCOLONY_ZONE_ID_2");

        AdColonyInterstitialListener listener = new AdColonyInterstitialListener() {
            @Override
            public void onRequestFilled(AdColonyInterstitial adColonyInterstitial) {
                // Qualified with AdsLoaderManager.this because the callback parameter shadows the
                // field; this is the only place the field is set.
                AdsLoaderManager.this.adColonyInterstitial = adColonyInterstitial;
                Log.e("MEGATAG", "Adcolony filled");
            }
        };

        // Requests a single interstitial; adColonyMan shows it once this listener has stored it.
        AdColony.requestInterstitial("YOUR_ADCOLONY_ZONE_ID_2", listener);
    }

    private void inMobiInit() {
        long placementId = 0L;
        InMobiSdk.init(context, "YOUR_INMOBI_ACCOUNT_ID");
        // The request built here is reused by every inMobiMan call.
        mInMobiAdRequest = new InMobiAdRequest.Builder(placementId).build();

    }

    private void amInit() {
        AMSDK.init(activity, "YOUR_BRALENO_APP_KEY");
    }


    public void showInits(Context context) {
        Log.e("MEGATAG", "Show init method");

        // context must be an Activity, or the cast on the next line throws ClassCastException.
        this.context = context;
        activity = (Activity) context;
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                // The initializers run one after another in this order, since moPubInit,
                // belvoVikInit and the others read the activity field set above.
                mobFoxInit(context);
                aerServInit(context);
                moPubInit();
                belvoVikInit();
                unityAdsInit();
                cactusAdsInit();
                adColonyInit();
                inMobiInit();
                amInit();

            }
        });

        // run() executes the Runnable directly on the calling thread, so showInits returns only
        // after all nine initializers have finished.
        thread.run();
    }


    public void showAds(Context context) {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                //show the Fox
                while (MainActivity.isToShow) {
                    // queue holds the network shown last, so each branch shows the next one. For
                    // example, queue 3 (MoPub last) leads to belvoVikMan.
                    if (queue == 0) {
                        mobFoxMan(context);
                        // Clearing isToShow makes the while test fail after continue, so only this
                        // one branch runs per call; the same holds for every branch below.
                        MainActivity .isToShow = false;
                        continue;
                    }

                    //show the AerServ
                    if (queue == 1) {
                        aerServMan(context);
                        MainActivity .isToShow = false;
                        continue;
                    }

                    //show Mo
                    if (queue == 2) {
                        moPubMan();
                        MainActivity .isToShow = false;
                        continue;
                    }

                    //show AC
                    if (queue == 3) {
                        belvoVikMan();
                        MainActivity .isToShow = false;
                        continue;
                    }

                    //show Unity
                    if (queue == 4) {
                        // unityAdsMan shows only while isToShowUnity is true, so the flag is
                        // raised just before calling it.
                        MainActivity .isToShowUnity = true;
                        unityAdsMan();
                        MainActivity .isToShow = false;
                        continue;
                    }

                    //show cactus
                    if (queue == 5) {
                        cactusAdsMan();
                        MainActivity .isToShow = false;
                        continue;
                    }

                    //show Adcolony
                    if (queue == 6) {
                        adColonyMan();
                        MainActivity .isToShow = false;
                        continue;
                    }

                    //show InMobi
                    if (queue == 7) {
                        inMobiMan();
                        MainActivity .isToShow = false;
                        continue;
                    }

                    //show the WebView interstitial of the current fragment
                    if (queue == 8) {
                        // fragPos 0 picks LockSettings and 1 picks PatternSettings; any other
                        // value shows nothing, and isToShow is still cleared.
                        switch (MainActivity.fragPos) {
                            case 0:
                                LockSettings.showWebViewInterstitial();
                                break;
                            case 1:
                                PatternSettings.showWebViewInterstitial();
                                break;
                        }

                        MainActivity .isToShow = false;
                        continue;
                    }

                    //show AMMediation
                    if (queue == 9) {
                        amMan(activity);
                        MainActivity .isToShow = false;
                        // amMan has just set queue to 9; resetting it to 0 makes the next call
                        // start the rotation again at MobFox.
                        queue = 0;
                        continue;
                    }
                }
            }
        });

        // As in showInits, run() executes the loop on the calling thread, so showAds returns after
        // the chosen branch has run.
        thread.run();
    }
}
