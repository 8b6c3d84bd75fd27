package com.belvovik.mobileads;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * The Linear element of a VAST ad: its media files, click-through, tracking events and skip
 * offset.
 */
public final class VastCreative {

    public final MediaFile[] mediaFiles;
    public final VideoClicks videoClicks;
    public final TrackingEvent[] trackingEvents;
    /**
     * From the skipoffset attribute in HH:MM:SS or HH:MM:SS.mmm form. 0 when absent or given
     * otherwise, e.g. as a percentage.
     */
    public final int skipOffsetMs;

    VastCreative(Element linear) {
        // Matches MediaFile elements at any depth under Linear, and the array keeps document
        // order.
        NodeList files = linear.getElementsByTagName("MediaFile");
        mediaFiles = new MediaFile[files.getLength()];
        for (int i = 0; i < mediaFiles.length; i++) {
            Element file = (Element) files.item(i);
            // A missing bitrate attribute becomes 0. A non-numeric one throws
            // NumberFormatException out of the constructor.
            String bitrate = file.getAttribute("bitrate");
            mediaFiles[i] = new MediaFile(file.getTextContent().trim(),
                    bitrate.isEmpty() ? 0 : Integer.parseInt(bitrate));
        }
        // videoClicks is never null. A missing ClickThrough only leaves its URL null.
        videoClicks = new VideoClicks(VastResponse.text(linear, "ClickThrough"));
        trackingEvents = VastResponse.trackingEvents(linear);
        skipOffsetMs = parseOffset(linear.getAttribute("skipoffset"));
    }

    private static int parseOffset(String offset) {
        // Seconds may carry a fraction, and the total is rounded to the nearest millisecond. A
        // non-numeric field throws NumberFormatException.
        String[] parts = offset.split(":");
        if (parts.length != 3) {
            return 0;
        }
        // Example: 00:01:05.5 gives 65500.
        return Math.round((Integer.parseInt(parts[0]) * 3600 + Integer.parseInt(parts[1]) * 60
                + Float.parseFloat(parts[2])) * 1000);
    }

    public static final class VideoClicks {
        public final String clickThroughUrl;

        VideoClicks(String clickThroughUrl) {
            this.clickThroughUrl = clickThroughUrl;
        }
    }
}
