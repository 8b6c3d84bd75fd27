package com.belvovik.mobileads;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The SDK's folder in the app's cache, where cached videos and their VAST text are kept.
 */
public final class FileCache {

    private FileCache() {
    }

    public static File getCacheDir(Context context) {
        File dir = new File(context.getCacheDir(), "belvovik");
        // The result is not checked: mkdirs returns false when the folder already exists.
        dir.mkdirs();
        return dir;
    }

    /**
     * Copies the whole input to the output and closes both.
     */
    public static void copy(InputStream in, OutputStream out) throws IOException {
        try {
            byte[] buffer = new byte[8192];
            int n;
            // With a non-empty buffer, read returns at least one byte, or -1 at the end.
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
        } finally {
            in.close();
            out.close();
        }
    }

    public static String read(File file) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // copy closes the file stream; the text is decoded as UTF-8.
        copy(new FileInputStream(file), out);
        return out.toString("UTF-8");
    }
}
