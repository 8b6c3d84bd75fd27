package com.braleno.sdk;

import java.lang.reflect.Field;

/**
 * The SDK keeps its format loaders in statics for the process. A test that ends while a load is
 * running never gets its answer, so the next test starts them anew, with auto-load on as the app
 * has it.
 */
public final class BralenoState {

    private BralenoState() {
    }

    public static void reset() throws Exception {
        Field loadTask = AdLoader.class.getDeclaredField("loadTask");
        loadTask.setAccessible(true);
        for (Class<?> format : new Class<?>[] {AMInterstitial.class, AMRewardedVideo.class}) {
            Field ad = format.getDeclaredField("ad");
            ad.setAccessible(true);
            // A load task left from the previous test would never finish, so each static ad's task
            // is cleared; a null receiver reads the static field.
            loadTask.set(ad.get(null), null);
        }
        AMSDK.setAutoLoad(true);
    }
}
