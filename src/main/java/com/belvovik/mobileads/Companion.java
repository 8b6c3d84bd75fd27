/*
 * Parses one VAST companion element into public fields through VastResponse's lookup helpers, all
 * in the constructor.
 */
package com.belvovik.mobileads;

import org.w3c.dom.Element;

/**
 * The companion shown as the video's end card: an HTML, iframe or static resource, its
 * click-through and its own tracking events.
 */
public final class Companion {

    public final String htmlResource;
    public final String iframeResource;
    public final StaticResource staticResource;
    public final String clickThrough;
    public final TrackingEvent[] trackingEvents;

    Companion(Element companion) {
        htmlResource = VastResponse.text(companion, "HTMLResource");
        iframeResource = VastResponse.text(companion, "IFrameResource");
        Element resource = VastResponse.first(companion, "StaticResource");
        // This is null when the element has no StaticResource child. Otherwise it pairs the
        // creativeType attribute, which is an empty string if absent as DOM getAttribute gives,
        // with the element's text trimmed of surrounding whitespace.
        staticResource = resource == null ? null : new StaticResource(
                resource.getAttribute("creativeType"), resource.getTextContent().trim());
        clickThrough = VastResponse.text(companion, "CompanionClickThrough");
        trackingEvents = VastResponse.trackingEvents(companion);
    }

    public static final class StaticResource {
        public final String creativeType;
        public final String url;

        StaticResource(String creativeType, String url) {
            this.creativeType = creativeType;
            this.url = url;
        }
    }
}
