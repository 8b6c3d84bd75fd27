package com.belvovik.mobileads;

/**
 * One encoding of the creative's video. Files sort by bitrate, lowest first.
 */
public final class MediaFile implements Comparable<MediaFile> {

    public final String url;
    public final int bitrate;

    public MediaFile(String url, int bitrate) {
        this.url = url;
        this.bitrate = bitrate;
    }

    @Override
    public int compareTo(MediaFile other) {
        // Compares without subtracting, which could overflow for bitrates far apart.
        return bitrate < other.bitrate ? -1 : (bitrate == other.bitrate ? 0 : 1);
    }
}
