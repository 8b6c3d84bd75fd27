package com.evnotro.sdk;

import java.lang.reflect.Field;

/** The SDK keeps its state in statics for the process; each test starts it anew. */
public final class EvnotroState {

    private EvnotroState() {
    }

    public static void reset() throws Exception {
        setStatic(AdsManager.class, "instance", null);
        setStatic(AdsManager.class, "bTestMode", false);
        setStatic(Tracker.class, "prefs", null);
    }

    private static void setStatic(Class<?> type, String name, Object value) throws Exception {
        // Fields are found by name, so renaming one in AdsManager or Tracker makes reset throw
        // NoSuchFieldException.
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }
}
