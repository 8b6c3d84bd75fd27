/*
 * Thin wrappers over android.util.Log. log and the one-argument error write under the fixed
 * "AMSDK" tag, and the rest under the caller's tag. The tagged methods pass the message through
 * String.valueOf, so a null message is written as "null". The untagged ones pass it unchanged.
 */
package com.braleno.sdk.utils;

import android.util.Log;

/**
 * The SDK's log: messages without a tag of their own go under "AMSDK".
 */
public class Logger {
    private static final String TAG = "AMSDK";

    public static void log(String message) {
        Log.i(TAG, message);
    }

    public static void debug(String tag, String message) {
        Log.d(tag, String.valueOf(message));
    }

    public static void info(String tag, String message) {
        Log.i(tag, String.valueOf(message));
    }

    public static void warn(String tag, String message) {
        Log.w(tag, String.valueOf(message));
    }

    public static void error(String message) {
        Log.e(TAG, message);
    }

    public static void error(String tag, String message) {
        Log.e(tag, String.valueOf(message));
    }

    public static void error(String tag, String message, Throwable error) {
        Log.e(tag, String.valueOf(message), error);
    }

    /**
     * Log.getStackTraceString returns an empty string for a null throwable.
     */
    public static String getStackTrace(Throwable error) {
        return Log.getStackTraceString(error);
    }
}
