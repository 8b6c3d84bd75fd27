/*
 * Parses a VAST XML string into a DOM tree, then builds the ad from it: the trimmed text of every
 * Impression element, a VastCreative from the first Linear element, and a Companion and Reward
 * from their first elements. Each part that has no element is null. The static helpers first, text
 * and trackingEvents are package-level so that VastCreative reads the Linear element with the same
 * lookups. A parcel carries a single string, and the whole response is rebuilt by parsing it
 * again.
 */
package com.belvovik.mobileads;

import android.os.Parcel;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

import java.io.StringReader;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * A VAST video ad: the linear creative, the impression URLs, an optional companion end card and,
 * for a rewarded video, its reward (a Reward element among the Extensions).
 */
public final class VastResponse extends AdContent {

    /**
     * Unparcelling reads one string and runs the full constructor on it, so every field is derived
     * again from the XML.
     */
    public static final Creator<VastResponse> CREATOR = new Creator<VastResponse>() {
        @Override
        public VastResponse createFromParcel(Parcel in) {
            return new VastResponse(in.readString());
        }

        @Override
        public VastResponse[] newArray(int size) {
            return new VastResponse[size];
        }
    };

    public final VastCreative creative;
    public final String[] impressionUrls;
    public final Companion companion;
    public final Reward rewardInfo;

    public VastResponse(String xml) {
        super(xml);
        Element root;
        try {
            // Any parser or read failure is rethrown as IllegalArgumentException with the cause
            // kept, so callers handle one unchecked type.
            root = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                    .parse(new InputSource(new StringReader(xml))).getDocumentElement();
        } catch (Exception e) {
            throw new IllegalArgumentException("Bad VAST document", e);
        }
        // getElementsByTagName searches every descendant in document order, so Impression elements
        // are found at any depth.
        NodeList impressions = root.getElementsByTagName("Impression");
        impressionUrls = new String[impressions.getLength()];
        for (int i = 0; i < impressionUrls.length; i++) {
            impressionUrls[i] = impressions.item(i).getTextContent().trim();
        }
        Element linear = first(root, "Linear");
        // Stays null when the document has no Linear element, so readers of creative must check
        // for null.
        creative = linear == null ? null : new VastCreative(linear);
        Element companionAd = first(root, "Companion");
        companion = companionAd == null ? null : new Companion(companionAd);
        Element reward = first(root, "Reward");
        rewardInfo = reward == null ? null : new Reward(reward);
    }

    /**
     * True exactly when a Reward element was found anywhere in the document.
     */
    public boolean isRewarded() {
        return rewardInfo != null;
    }

    /**
     * Returns the first match in document order at any depth below parent, or null when there is
     * none.
     */
    static Element first(Element parent, String tag) {
        NodeList nodes = parent.getElementsByTagName(tag);
        return nodes.getLength() == 0 ? null : (Element) nodes.item(0);
    }

    /**
     * The trimmed text of the first such element, or null.
     */
    static String text(Element parent, String tag) {
        Element element = first(parent, tag);
        return element == null ? null : element.getTextContent().trim();
    }

    /**
     * Gives one entry per Tracking element, in document order. A missing event attribute yields an
     * empty event name.
     */
    static TrackingEvent[] trackingEvents(Element parent) {
        NodeList nodes = parent.getElementsByTagName("Tracking");
        TrackingEvent[] events = new TrackingEvent[nodes.getLength()];
        for (int i = 0; i < events.length; i++) {
            Element tracking = (Element) nodes.item(i);
            events[i] = new TrackingEvent(tracking.getAttribute("event"),
                    tracking.getTextContent().trim());
        }
        return events;
    }
}
