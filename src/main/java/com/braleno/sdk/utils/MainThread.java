package com.braleno.sdk.utils;

import android.os.Handler;
import android.os.Looper;

public class MainThread {

    /**
     * Runs the task on the main thread, always later, even when called from the main thread.
     */
    public static void post(Runnable task) {
        // The task is queued, not run inline, so a main-thread caller finishes first.
        new Handler(Looper.getMainLooper()).post(task);
    }
}
