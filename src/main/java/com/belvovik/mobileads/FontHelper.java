package com.belvovik.mobileads;

import android.content.Context;
import android.graphics.Typeface;

/**
 * Typefaces of the ad screens, from the font families every Android device has.
 */
public final class FontHelper {

    private FontHelper() {
    }

    /**
     * The redirect button.
     */
    public static Typeface getPrimaryTypeface(Context context) {
        // Typeface.create falls back to the default family when a name is unknown.
        return Typeface.create("sans-serif-medium", Typeface.NORMAL);
    }

    /**
     * The skip button.
     */
    public static Typeface getSecondaryTypeface(Context context) {
        return Typeface.create("sans-serif-condensed", Typeface.NORMAL);
    }

    /**
     * The reward messages.
     */
    public static Typeface getLabelTypeface(Context context) {
        return Typeface.create("sans-serif-light", Typeface.NORMAL);
    }

    public static Typeface getButtonTypeface(Context context) {
        // The only bold face here; the others use NORMAL style.
        return Typeface.create("sans-serif", Typeface.BOLD);
    }
}
