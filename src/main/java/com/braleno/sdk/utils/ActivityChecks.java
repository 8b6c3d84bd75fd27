package com.braleno.sdk.utils;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * State checks of the publisher's activity, and placing banners in it.
 */
public class ActivityChecks {

    /**
     * False when the activity class is not declared in the manifest.
     */
    public static boolean isActivityDeclared(Context context, Class<? extends Activity> activityClass) {
        try {
            context.getPackageManager().getActivityInfo(new ComponentName(context, activityClass), 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Null, finishing or destroyed: no ad may be loaded into or shown over it.
     */
    public static boolean isInvalid(Activity activity) {
        return activity == null || activity.isFinishing() || activity.isDestroyed();
    }

    /**
     * A missing activity counts as destroyed.
     */
    public static boolean isDestroyed(Activity activity) {
        // Unlike isInvalid, a finishing activity still passes here.
        return activity == null || activity.isDestroyed();
    }

    /**
     * Valid and on screen.
     */
    public static boolean isActive(Activity activity) {
        // isShown is false while the decor view or any ancestor is hidden or detached.
        return !isInvalid(activity) && activity.getWindow().getDecorView().isShown();
    }

    /**
     * Adds the banner in a holder of its own over the activity's content, at position (a Gravity
     * value such as Gravity.BOTTOM).
     */
    public static void addBannerView(Activity activity, View banner, int position) {
        // The holder takes the gravity, so the banner keeps its own size inside it. A banner that
        // already has a parent makes addView throw.
        FrameLayout holder = new FrameLayout(activity);
        holder.addView(banner);
        ViewGroup content = activity.findViewById(android.R.id.content);
        // The holder spans the width and wraps the banner's height, and is placed above existing
        // content.
        content.addView(holder, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, position));
    }
}
