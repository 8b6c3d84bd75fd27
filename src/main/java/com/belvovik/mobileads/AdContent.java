package com.belvovik.mobileads;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * An ad as the server answered it. It is parcelled as the server's text, which the concrete type
 * parses again when it is read back.
 */
public abstract class AdContent implements Parcelable {

    /**
     * writeToParcel writes only this text, so a subclass must rebuild every other field from it.
     */
    final String source;

    protected AdContent(String source) {
        this.source = source;
    }

    /**
     * The runtime class, which callbacks compare against a concrete content class.
     */
    public Class<? extends AdContent> getContentType() {
        return getClass();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(source);
    }
}
