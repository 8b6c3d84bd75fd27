/*
 * Writes SDK log lines under one tag, each prefixed with the calling thread id, for example "[12]
 * ". Only info always logs. Every other level is skipped when SdkUtils.isShipping returns true.
 */
package com.evnotro.sdk;

import android.util.Log;

class Logger {
    static String TAG = "ADS-J";
    
    private static String threadTag() {
        return "[" + Thread.currentThread().getId() + "] ";
    }
    
    public static void debug(String message) {
        if (!SdkUtils.isShipping())
            Log.d(TAG, threadTag() + message);
    }
    
    public static void info(String message) {
        Log.i(TAG, threadTag() + message);
    }
    
    public static void error(String message) {
        if (!SdkUtils.isShipping())
            Log.e(TAG, threadTag() + message);
    }

    public static void logError(String message, Throwable ex) {
        if (!SdkUtils.isShipping())
            Log.e(TAG, threadTag() + message, ex);
    }
    
    /**
     * Uses String.format without a locale, so numbers follow the device locale, unlike
     * SdkUtils.format.
     */
    public static void errorFormat(String message, Object... args) {
        if (!SdkUtils.isShipping())
            Log.e(TAG, threadTag() + String.format(message, args));
    }
    
    public static void debugFormat(String message, Object... args) {
        if (!SdkUtils.isShipping())
            Log.d(TAG, threadTag() + String.format(message, args));
    }
}
