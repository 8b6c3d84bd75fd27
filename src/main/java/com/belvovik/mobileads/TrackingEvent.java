package com.belvovik.mobileads;

/**
 * A Tracking element: the URL pinged when the named event happens.
 */
public final class TrackingEvent {

    public final String event;
    public final String url;

    public TrackingEvent(String event, String url) {
        this.event = event;
        this.url = url;
    }

    /**
     * The events the player reports. 0 stands for an event name it does not know.
     */
    public static final class EventType {
        public static final int START = 1;
        public static final int COMPLETE = 2;
        public static final int PAUSE = 3;
        public static final int RESUME = 4;
        public static final int MUTE = 5;
        public static final int UNMUTE = 6;
        public static final int REPLAY = 7;

        /**
         * Each name's index equals its constant's value, so a new type must be appended at the
         * matching position.
         */
        private static final String[] NAMES =
                {"", "start", "complete", "pause", "resume", "mute", "unmute", "replay"};

        private EventType() {
        }

        public static int fromName(String name) {
            // Index 0 is skipped. A null or unknown name returns 0, and case is ignored, so
            // "Start" gives 1.
            for (int type = 1; type < NAMES.length; type++) {
                if (NAMES[type].equalsIgnoreCase(name)) {
                    return type;
                }
            }
            return 0;
        }
    }
}
