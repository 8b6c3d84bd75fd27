package com.belvovik.mobileads;

import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;

/**
 * While running, reads the player's position every 250 ms and tells its listeners each time the
 * whole second changes. CustomVideoView attaches the player and starts and stops the tracker.
 */
public final class ProgressTracker {

    public MediaPlayer mediaPlayer;
    public boolean stopped = true;
    /**
     * -1 matches no position, so the first tick always reports, 0 included.
     */
    public int lastPosition = -1;
    private final ProgressListener[] listeners;
    private final Handler handler = new Handler(Looper.getMainLooper());

    public final Runnable updateRunnable = new Runnable() {
        @Override
        public void run() {
            if (stopped || mediaPlayer == null) {
                return;
            }
            // Milliseconds to whole seconds, rounded down: 1999 ms gives 1.
            int position = mediaPlayer.getCurrentPosition() / 1000;
            if (position != lastPosition) {
                lastPosition = position;
                for (ProgressListener listener : listeners) {
                    listener.onProgress(position);
                }
            }
            // Posted again only while running; stop() or a null player ends the loop.
            handler.postDelayed(this, 250);
        }
    };

    public ProgressTracker(ProgressListener... listeners) {
        this.listeners = listeners;
    }

    public void stop() {
        stopped = true;
        // Also removes a tick already queued.
        handler.removeCallbacks(updateRunnable);
    }

    /**
     * Stops and lets go of the player.
     */
    public void release() {
        stop();
        mediaPlayer = null;
    }
}
