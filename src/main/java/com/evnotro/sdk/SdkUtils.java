/*
 * Static helpers shared across the SDK: one Timer, UTF-8 conversions, screen and network queries
 * through AdsManager's context, build-type checks and an auth header. Each build check compares
 * two fixed literals, so isShipping returns true and isDev and isQa return false. Screen queries
 * return fixed fallbacks when there is no usable context.
 */
package com.evnotro.sdk;

import android.content.Context;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Base64;
import android.util.DisplayMetrics;

import java.util.Locale;
import java.util.Timer;

class SdkUtils {
    /**
     * One background thread runs every scheduled task in turn. In java.util.Timer, a task that
     * throws ends the thread and cancels all its tasks.
     */
    static Timer scheduler = new Timer("SDK Scheduler");
    
    static String format(String format, Object... args) {
        return String.format(Locale.US, format, args);
    }
    
    /**
     * Null gives null. An encoding failure gives an empty array instead of throwing.
     */
    static byte[] stringToBytes(String data) {
        byte[] bytes;
        try {
            bytes = data == null ? null : data.getBytes("UTF-8");
        } catch (Exception ex) {
            Logger.logError("S2B Encoding Error: " + ex.getMessage(), ex);
            bytes = new byte[0];
        }
        
        return bytes;
    }
    
    /**
     * Null gives null. A decoding failure gives a placeholder string instead of throwing.
     */
    static String bytesToString(byte[] bytes) {
        String text;
        try {
            text = bytes == null ? null : new String(bytes, "UTF-8");
        } catch (Exception ex) {
            Logger.logError("B2S Encoding error: " + ex.getMessage(), ex);
            text = "BAD ENCODING?";
        }
        
        return text;
    }
    
    static Boolean isLandscape() {
        Context context = AdsManager.get().GetValidContext();
        if(context == null) {
            return false;
        }
        
        return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }
    
    /**
     * With the fallback of 1920, getBannerHeight returns 150.
     */
    static int getScreenHeight() {
        Context context = AdsManager.get().GetValidContext();
        if(context == null) {
            return 1920; // fallback when no context is available
        }
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return metrics.heightPixels;
    }
    
    static int getScreenWidth() {
        Context context = AdsManager.get().GetValidContext();
        if(context == null) {
            return 1080; // fallback when no context is available
        }
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return metrics.widthPixels;
    }
    
    /**
     * Thresholds are inclusive, so a height of 400 gives 50, 720 gives 75 and 1920 gives 150.
     */
    static int getBannerHeight() {
        int height = getScreenHeight();
        
        if (height <= 400)
            return 50;
        else if (height <= 720)
            return 75;
        else
            return 150;
    }

    
    static String getOrientationName() {
        return isLandscape() ? "landscape" : "portrait";
    }
    
    static String getScreenSize() {
        return format("%dx%d", getScreenWidth(), getScreenHeight());
    }
    
    /**
     * Returns a fixed base64-decoded value for QA or shipping builds, and an empty string
     * otherwise.
     */
    static String getAuthHeader() {
        String header = "";
        if(isQa()) {
            header = new String(Base64.decode("QmFzaWMgUm01dFpHcGtlV1ZwZHpjeU9XZzRORGxLUkVaTFNrUkdPRGxUUVdaaGMyUmhaSE0wTlRrNGRHVnlhV1ptYW10a09qWTFOelUzTkRVM2JHcHpaR1puYTJwelpHRktTMHhUU0VSR1IwdElVMFJKVlZGUFNVUk9UVDgvUHpRemNtVm1hWFUzT0E9PQ==", 0));
        }else if(isShipping()) {
            header = new String(Base64.decode("QmFzaWMgVUZKa2FtUjVaV2wzTnpJNWFEZzBPVXBFUmt0S1JFWTRPVk5CWm1GelpHRmtjelExT1RoMFpYSnBabVpxYTJRNk5qVTNOVGMwTlRkRFRVUkVURkJTYW5Oa1lVcExURk5JUkVaSFMwaFRSRWxWVVU5SlJFNU5QejgvTkROeVpXWnBkVGM0", 0));
        }

        return header;
    }
    
    /**
     * Compares two literals, so the result is fixed at build time, as in isQa, isShipping and
     * getBuildType.
     */
    static boolean isDev() {
        return "shipping".equals("dev");
    }
    
    static boolean isQa() {
        return "shipping".equals("qa");
    }
    
    static boolean isShipping() {
        return "shipping".equals("shipping");
    }
    
    static String getBuildType() {
        return "shipping";
    }

    static Boolean isNetworkConnected() {
        Context context = AdsManager.get().GetValidContext();
        if(context == null) {
            return false;
        }

        // Is there a NIC with something going on?
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = cm.getActiveNetworkInfo();
        // A network that is still connecting counts as connected.
        return (networkInfo != null && networkInfo.isConnectedOrConnecting());
    }

    static boolean isAppInForeground() {
        return ActivityTracker.hasActivities();
    }
}
