package com.braleno.sdk.models;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The answer to an ad request: the networks to try for one format, in order.
 */
public class AdResponse {
    /**
     * Array order is the order to try the networks in. It stays null when the JSON has no networks
     * key.
     */
    public MediationNetwork[] networks;

    /**
     * One network of the list. API networks carry their creative; SDK networks the ids their
     * partner SDK needs.
     */
    public static class MediationNetwork implements Parcelable {
        public String networkName;
        public AdFormat adFormat;
        public AdNetworkKind.AdSource source;
        public String appId;
        public String adUnitId;
        public String placementId;
        public String rewardType;
        public String rewardAmount;
        /**
         * These start non-null, so their fields can be read when the JSON leaves them out. An
         * explicit JSON null still sets null.
         */
        public Creative creative = new Creative();
        public Trackers trackers = new Trackers();

        public MediationNetwork() {
        }

        /**
         * Must read in exactly the order writeToParcel writes, or every later field shifts.
         */
        protected MediationNetwork(Parcel in) {
            networkName = in.readString();
            // Enums go through readSerializable, so a null format or source survives the round
            // trip.
            adFormat = (AdFormat) in.readSerializable();
            source = (AdNetworkKind.AdSource) in.readSerializable();
            appId = in.readString();
            adUnitId = in.readString();
            placementId = in.readString();
            rewardType = in.readString();
            rewardAmount = in.readString();
            // Only the markup and the four tracker URLs travel; the holder objects come from the
            // field initializers.
            creative.markup = in.readString();
            trackers.startUrl = in.readString();
            trackers.viewUrl = in.readString();
            trackers.clickUrl = in.readString();
            trackers.completeUrl = in.readString();
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(networkName);
            dest.writeSerializable(adFormat);
            dest.writeSerializable(source);
            dest.writeString(appId);
            dest.writeString(adUnitId);
            dest.writeString(placementId);
            dest.writeString(rewardType);
            dest.writeString(rewardAmount);
            dest.writeString(creative.markup);
            dest.writeString(trackers.startUrl);
            dest.writeString(trackers.viewUrl);
            dest.writeString(trackers.clickUrl);
            dest.writeString(trackers.completeUrl);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * For logs, e.g. "name (SDK, VIDEO)"; null parts print as "null".
         */
        public String getDescription() {
            return networkName + " (" + source + ", " + adFormat + ")";
        }

        public static final Parcelable.Creator<MediationNetwork> CREATOR = new Parcelable.Creator<MediationNetwork>() {
            @Override
            public MediationNetwork createFromParcel(Parcel in) {
                return new MediationNetwork(in);
            }

            @Override
            public MediationNetwork[] newArray(int size) {
                return new MediationNetwork[size];
            }
        };
    }

    /**
     * The markup of an API network: HTML for interstitials and banners, VAST XML for videos.
     */
    public static class Creative {
        public String markup;
    }

    /**
     * URLs the SDK calls once each: when the network is tried, shown, clicked and completed.
     */
    public static class Trackers {
        public String startUrl;
        public String viewUrl;
        public String clickUrl;
        public String completeUrl;
    }
}
