package com.belvovik.mobileads;

/**
 * A banner as BannerLoader received it.
 */
public final class AdResponse2 {

    public final String html;

    public AdResponse2(String html) {
        this.html = html;
    }
}
