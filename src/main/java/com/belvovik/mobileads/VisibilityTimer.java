package com.belvovik.mobileads;

import android.os.Handler;
import android.os.Looper;

/**
 * Calls its callback on the main thread once every period, from start() until stop().
 */
public final class VisibilityTimer {

    public interface Callback {
        void onTick();
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Callback callback;
    private final int periodMs;
    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            // The next tick is posted first, so a callback that calls stop() removes it.
            handler.postDelayed(this, periodMs);
            callback.onTick();
        }
    };

    /**
     * periodMs is both the delay before the first tick and the gap between later ticks.
     */
    public VisibilityTimer(Callback callback, int periodMs) {
        this.callback = callback;
        this.periodMs = periodMs;
    }

    /**
     * The first tick comes one full period after start, not at once.
     */
    public void start() {
        handler.postDelayed(tick, periodMs);
    }

    public void stop() {
        // Removes every pending post of the shared tick, so one stop call ends the timer.
        handler.removeCallbacks(tick);
    }
}
