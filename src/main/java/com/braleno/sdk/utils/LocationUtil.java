package com.braleno.sdk.utils;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

public class LocationUtil {

    /**
     * The last location any app asked for, or null when the app has no location permission.
     */
    public static Location getLastLocation(Context context) {
        // Either permission is enough. Only when both are missing does this return null without
        // asking the manager.
        if (!PermissionUtil.hasPermission(context, "android.permission.ACCESS_FINE_LOCATION")
                && !PermissionUtil.hasPermission(context, "android.permission.ACCESS_COARSE_LOCATION")) {
            return null;
        }
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        try {
            // The passive provider only reports fixes that other apps asked for, so this never
            // triggers a new fix. A permission revoked in between still throws, hence the catch.
            return manager == null ? null : manager.getLastKnownLocation(LocationManager.PASSIVE_PROVIDER);
        } catch (SecurityException e) {
            return null;
        }
    }
}
