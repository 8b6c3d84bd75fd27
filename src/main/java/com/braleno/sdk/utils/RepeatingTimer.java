package com.braleno.sdk.utils;

import android.os.Handler;
import android.os.Looper;

/**
 * Ticks on the main thread: first after initialDelay, then every period, until stop().
 */
public class RepeatingTimer {

    public interface Listener {
        void onTick();
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Listener listener;
    /**
     * Milliseconds, as Handler.postDelayed takes them; initialDelay likewise.
     */
    private final long period;
    private final long initialDelay;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            // The next tick is planned first, so a listener that calls stop() cancels it.
            handler.postDelayed(this, period);
            listener.onTick();
        }
    };

    public RepeatingTimer(Listener listener, long period, long initialDelay) {
        this.listener = listener;
        this.period = period;
        this.initialDelay = initialDelay;
    }

    public void start() {
        // Removing first makes start() a restart: calling it twice never runs two chains of ticks.
        handler.removeCallbacks(tick);
        handler.postDelayed(tick, initialDelay);
    }

    public void stop() {
        // Removes only pending ticks. A tick already inside onTick finishes.
        handler.removeCallbacks(tick);
    }
}
