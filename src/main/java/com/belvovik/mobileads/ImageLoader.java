package com.belvovik.mobileads;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

/**
 * Loads ad images into image views.
 */
public final class ImageLoader {

    private ImageLoader() {
    }

    public interface Callback {
        /**
         * The image is showing.
         */
        void onImageLoaded();
    }

    /**
     * Downloads and decodes the image on its own thread, then shows it on the main thread. A
     * failed load leaves the view as it was and the callback is not called.
     */
    public static final class ImageLoadTask extends Thread {
        private final String url;
        private final ImageView image;
        private final Callback callback;

        /**
         * Call start(), not run(), so the download leaves the calling thread.
         */
        public ImageLoadTask(String url, ImageView image, Callback callback) {
            this.url = url;
            this.image = image;
            this.callback = callback;
        }

        @Override
        public void run() {
            final Bitmap bitmap;
            try {
                InputStream in = new URL(url).openStream();
                try {
                    // decodeStream returns null for data that is not an image.
                    bitmap = BitmapFactory.decodeStream(in);
                } finally {
                    in.close();
                }
            } catch (IOException e) {
                Log.w("[Belvovik_SDK]", "Image not loaded: " + url, e);
                return;
            }
            // Undecodable data is dropped silently, the same as a failed download.
            if (bitmap == null) {
                return;
            }
            // Views may only be touched on the main thread.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    image.setImageBitmap(bitmap);
                    // The callback is optional.
                    if (callback != null) {
                        callback.onImageLoaded();
                    }
                }
            });
        }
    }
}
