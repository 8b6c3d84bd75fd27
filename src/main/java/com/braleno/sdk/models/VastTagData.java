package com.braleno.sdk.models;

import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.io.StringReader;

/**
 * What the video player needs from a VAST tag: the media file to play and the click-through page.
 */
public class VastTagData {
    public String mediaFileUrl;
    public String clickThroughUrl;

    /**
     * Throws when the markup is null or has no MediaFile. An empty MediaFile still yields an empty
     * URL.
     */
    public static VastTagData parse(String xml) throws XmlPullParserException, IOException {
        if (xml == null) {
            throw new IOException("No VAST markup");
        }
        XmlPullParser parser = Xml.newPullParser();
        parser.setInput(new StringReader(xml));

        VastTagData data = new VastTagData();
        for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
            if (event != XmlPullParser.START_TAG) continue;
            // The first media file is played; a VAST tag may offer several encodings.
            if ("MediaFile".equals(parser.getName()) && data.mediaFileUrl == null) {
                // nextText throws if the element holds child elements rather than text only.
                data.mediaFileUrl = parser.nextText().trim();
            } else if ("ClickThrough".equals(parser.getName())) {
                // The last ClickThrough wins; it stays null when the tag has none.
                data.clickThroughUrl = parser.nextText().trim();
            }
        }
        if (data.mediaFileUrl == null) {
            throw new XmlPullParserException("VAST tag has no MediaFile");
        }
        return data;
    }
}
