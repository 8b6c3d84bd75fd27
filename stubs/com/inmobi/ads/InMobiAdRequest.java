/*
 * Stand-in for the InMobi SDK's ad request (com.inmobi.ads.InMobiAdRequest): the placement an
 * interstitial is requested for.
 */
package com.inmobi.ads;

public class InMobiAdRequest {
    final long placementId;

    private InMobiAdRequest(long placementId) {
        this.placementId = placementId;
    }

    public static class Builder {
        private final long placementId;

        public Builder(long placementId) {
            this.placementId = placementId;
        }

        public InMobiAdRequest build() {
            return new InMobiAdRequest(placementId);
        }
    }
}
