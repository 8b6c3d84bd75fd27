package com.braleno.sdk.net;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.widget.ImageView;

import com.braleno.sdk.utils.Logger;

import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.URL;

/**
 * Image loader from URLs, supporting sync (blocking) load and async (non-blocking) load
 */
public class ImageLoader {
    private static final String TAG = ImageLoader.class.getSimpleName();

    /**
     * Try to download a bitmap from an image url
     *
     * @param url Image URL to load
     * @return The loaded bitmap or null
     */
    public static Bitmap downloadBitmap(String url) {
        Bitmap logo = null;
        InputStream is = null;
        if (url == null || url.length() == 0) {
            Logger.error(TAG, "Image url is empty");
        } else {
            try {
                is = new URL(url).openStream();
                logo = BitmapFactory.decodeStream(is);
                is.close();
            } catch (Exception e) {
                // The stream is closed after a successful decode above, and here on failure.
                Logger.error(TAG, null, e);
                if (is != null) {
                    try {
                        is.close();
                    } catch (Exception ignored) {
                    }
                }
            }
        }
        return logo;
    }

    /**
     * Base class for running image loads on background thread and deliver back to UI thread
     */
    public static abstract class ImageLoaderThread extends Thread {
        private String url;
        private Handler handler;

        public ImageLoaderThread(String url) {
            this.url = url;
        }

        /**
         * The Handler is created on the thread calling start, so results are posted back to that
         * thread, which must have a Looper.
         */
        @Override
        public synchronized void start() {
            handler = new Handler();
            super.start();
        }

        @Override
        public void run() {
            // An interrupt checked before the download and again before delivery suppresses the
            // callback.
            if (!isInterrupted()) {
                postBitmap(ImageLoader.downloadBitmap(url));
            }
        }

        /**
         * Posts the bitmap back to the UI thread
         *
         * @param bitmap
         */
        private void postBitmap(final Bitmap bitmap) {
            if (!isInterrupted()) {
                if (handler == null) {
                    onBitmapLoaded(bitmap);
                } else {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            onBitmapLoaded(bitmap);
                        }
                    });
                }
            }
        }

        // UI thread call back when image loadeed
        protected abstract void onBitmapLoaded(final Bitmap bitmap);
    }

    /**
     * Helper class, downloads an image from URL and assign it to ImageView
     */
    public static class ImageViewTask extends ImageLoaderThread {
        private WeakReference<ImageView> imageViewRef;
        private Runnable onLoaded;

        public ImageViewTask(String url, ImageView imageView, Runnable onLoaded) {
            super(url);
            imageViewRef = new WeakReference<>(imageView);
            this.onLoaded = onLoaded;
        }

        @Override
        protected void onBitmapLoaded(Bitmap bitmap) {
            if (bitmap == null) {
                Logger.debug(TAG, "Error assigning bitmap to ImageView: Bitmap is null");
            } else {
                ImageView imageView = imageViewRef.get();
                if (imageView == null) {
                    Logger.debug(TAG, "Error assigning bitmap to ImageView: ImageView is null");
                } else {
                    imageView.setImageBitmap(bitmap);
                    if (onLoaded != null) {
                        onLoaded.run();
                    }
                    // onLoaded is cleared so it runs at most once.
                    onLoaded = null;
                }
            }
        }
    }
}
