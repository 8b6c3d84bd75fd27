package com.braleno.sdk.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Point;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

/**
 * Permission checks and the device facts the ad request sends.
 */
public class PermissionUtil {

    /**
     * Also passes when an IPC caller holds the permission, not only this app.
     */
    public static boolean hasPermission(Context context, String permission) {
        return context.checkCallingOrSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }

    public static Point getScreenSize(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // Follows the current orientation, so rotating the device swaps width and height.
        return new Point(metrics.widthPixels, metrics.heightPixels);
    }

    public static float getScreenDensity(Context context) {
        // Scale against 160 dpi: at 2.0 a 100 dp view is 200 px.
        return context.getResources().getDisplayMetrics().density;
    }

    /**
     * Null when the package manager does not know the app.
     */
    public static PackageInfo getPackageInfo(Context context) {
        try {
            // Flags 0 asks only for the basic fields, with no activities or signatures.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    /**
     * The active network, or null when there is none or the app may not ask.
     */
    public static NetworkInfo getNetworkInfo(Context context) {
        if (!hasPermission(context, "android.permission.ACCESS_NETWORK_STATE")) return null;
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return manager == null ? null : manager.getActiveNetworkInfo();
    }

    public static TelephonyManager getTelephonyManager(Context context) {
        return (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    }

    /**
     * The Android ID (a hex string), sent when no advertising ID can be had.
     */
    public static String getHexDeviceId(Context context) {
        // Since Android 8 the value differs per app signing key and user, so other apps see
        // another ID.
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public static String getOrientation(Context context) {
        // Anything not landscape, including an undefined orientation, counts as portrait.
        return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE
                ? "landscape" : "portrait";
    }

    public static String getDeviceType(Context context) {
        // 600 dp smallest width is the tablet line. For example, a 411 x 891 dp screen has 411 and
        // counts as a phone.
        return context.getResources().getConfiguration().smallestScreenWidthDp >= 600 ? "tablet" : "phone";
    }
}
