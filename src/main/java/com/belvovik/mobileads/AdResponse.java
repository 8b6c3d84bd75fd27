package com.belvovik.mobileads;

/**
 * A banner as BannerLoader received it.
 */
public final class AdResponse {

    /**
     * BannerLoader builds this only from HTML that was not empty when received.
     */
    public final String html;

    public AdResponse(String html) {
        this.html = html;
    }
}
