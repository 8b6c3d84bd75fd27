/*
 * Holds the HTML the server returned for a zone. It is parcelled as that HTML string and rebuilt
 * by CREATOR.
 */
package com.belvovik.mobileads;

import android.os.Parcel;

/**
 * An HTML ad; empty HTML means the server had no ad.
 */
public final class BannerContent extends AdContent {

    public static final Creator<BannerContent> CREATOR = new Creator<BannerContent>() {
        @Override
        public BannerContent createFromParcel(Parcel in) {
            // AdContent wrote source, which is the same string as adHtml, so reading it back gives
            // the identical banner.
            return new BannerContent(in.readString());
        }

        @Override
        public BannerContent[] newArray(int size) {
            return new BannerContent[size];
        }
    };

    public final String adHtml;

    public BannerContent(String adHtml) {
        super(adHtml);
        this.adHtml = adHtml;
    }
}
