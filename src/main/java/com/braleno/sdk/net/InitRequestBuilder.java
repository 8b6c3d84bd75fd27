/*
 * Builds the JSON bodies for the SDK's two server calls. The init request carries only the app
 * key. The ad request adds the ad format, test mode, app package data, device, network and locale
 * details, SDK info and user targeting fields. Both read the app ID held in a static field, so
 * setAppId must succeed before either is built. A JSONException makes either builder return null.
 */
package com.braleno.sdk.net;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.graphics.Point;
import android.location.Location;
import android.net.NetworkInfo;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.braleno.sdk.AMSDK;
import com.braleno.sdk.models.AdFormat;
import com.braleno.sdk.utils.LocationUtil;
import com.braleno.sdk.utils.Logger;
import com.braleno.sdk.utils.PermissionUtil;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;

import java.io.IOException;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class InitRequestBuilder {
    /**
     * Set by setAppId and never cleared; null means it has not been set yet.
     */
    private static String appId;
    private static final String TAG = InitRequestBuilder.class.getSimpleName();

    public static void setAppId(String nAppId) {
        if (TextUtils.isEmpty(nAppId)) {
            Logger.error("App ID can't be empty");
        } else if (appId == null || appId.equals(nAppId)) {
            appId = nAppId;
        } else {
            Logger.error("App ID can't be set up more then once");
        }
    }

    public static final String buildInitRequest() {
        // Unlike buildAdRequest, a missing ID here is logged and null returned rather than thrown.
        if (appId == null) {
            Logger.error("App ID hasn't been setup yet");
            return null;
        }
        String request = null;
        try {
            JSONObject object = new JSONObject();
            object.put("app_key", appId);
            request = object.toString();
        } catch (JSONException e) {
            Logger.error(TAG, "Error creating init request JSON message", e);
        }
        return request;
    }

    public static String buildAdRequest(AdFormat adFormat) {
        String request = null;
        if (appId == null) {
            // Thrown, not returned, so it escapes the JSONException catch; inside HttpRequestTask
            // it lands in the generic catch and reaches the callback's onError.
            throw new IllegalStateException("App ID hasn't been setup yet");
        }
        try {
            Context context = AMSDK.getContext();
            PackageInfo packageInfo = PermissionUtil.getPackageInfo(context);
            Point point = PermissionUtil.getScreenSize(context);
            NetworkInfo network = PermissionUtil.getNetworkInfo(context);
            TelephonyManager manager = PermissionUtil.getTelephonyManager(context);
            Location location = LocationUtil.getLastLocation(context);
            AdvertisingIdClient.Info advertisingId;
            String advertisingIdType;
            try {
                // Prefers the Play Services advertising ID. The lookup must not run on the main
                // thread, and here it runs inside the request task's background work.
                advertisingId = AdvertisingIdClient.getAdvertisingIdInfo(context);
                advertisingIdType = "GPID";
            } catch (GooglePlayServicesNotAvailableException | IOException | GooglePlayServicesRepairableException e) {
                Logger.error(TAG, "Error retrieving Google Play Services user ID", e);
                // On any of the three caught failures, a hex device ID is sent instead with
                // limit-ad-tracking false, and id_type tells the server which kind of ID it is.
                advertisingId = new AdvertisingIdClient.Info(PermissionUtil.getHexDeviceId(context), false);
                advertisingIdType = "HEX";
            }

            // Android's JSONObject.put removes the key when the value is null. A field whose
            // source is missing, such as package info, network, location or advertising ID, is
            // therefore left out of the JSON rather than sent as null. The conditionals box their
            // numbers and booleans, so they use the Object overload of put.
            request = new JSONObject()
                    .put("app_key", appId)
                    .put("at", adFormat.code)
                    .put("t_mode", AMSDK.isTestMode())
                    .put("ast", "-1")
                    .put("nsl", null)
                    .put("app",
                            new JSONObject()
                                    .put("appn", packageInfo == null ? null : packageInfo.packageName)
                                    .put("appvc", packageInfo == null ? null : packageInfo.versionCode)
                                    .put("appvn", packageInfo == null ? null : packageInfo.versionName)
                    )
                    .put("device",
                            new JSONObject()
                                    .put("id_type", advertisingIdType)
                                    .put("device_id", advertisingId == null ? null : advertisingId.getId())
                                    .put("lat", advertisingId == null ? null : advertisingId.isLimitAdTrackingEnabled())
                                    .put("os_version", Build.VERSION.RELEASE)
                                    .put("sw", point.x)
                                    .put("sh", point.y)
                                    .put("sd", PermissionUtil.getScreenDensity(context))
                                    .put("nt", network == null ? null : network.getTypeName())
                                    .put("nst", network == null ? null : network.getSubtypeName())
                                    .put("no", manager.getNetworkOperator())
                                    .put("non", manager.getNetworkOperatorName())
                                    .put("sc", manager.getSimCountryIso())
                                    .put("ll", Locale.getDefault().toString())
                                    .put("ma", Build.MANUFACTURER)
                                    .put("mo", Build.MODEL)
                                    .put("p", Build.PRODUCT)
                                    .put("ot", PermissionUtil.getOrientation(context))
                                    .put("dt", PermissionUtil.getDeviceType(context))
                                    .put("lt", location == null ? null : location.getLatitude())
                                    .put("lo", location == null ? null : location.getLongitude())
                    )
                    .put("sdk",
                            new JSONObject()
                                    .put("v", "1.0.0")
                                    .put("t", "sdk")
                    )
                    .put("user",
                            new JSONObject()
                                    .put("ua", AMSDK.getUserAge())
                                    .put("ge", AMSDK.getGender())
                                    .put("ky", AMSDK.getKeyWord())
                                    .put("ln", AMSDK.getLanguage())
                    ).toString();
        } catch (JSONException e) {
            // Only JSON errors are caught here; request stays null and null is returned.
            Logger.error(TAG, "Error creating init request JSON message", e);
        }
        return request;
    }
}
