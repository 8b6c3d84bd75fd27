/*
 * Keeps a process-wide list of weak references to activities that have started and not yet
 * stopped, so other code can ask whether any such activity is still alive. Once registered as
 * lifecycle callbacks, onActivityStarted adds the activity and onActivityStopped removes it along
 * with any reference already cleared by the garbage collector. The list is static, so every
 * tracker instance reads and writes the same entries. The constructor seeds the list with the
 * activity it is given.
 */
package com.evnotro.sdk;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

class ActivityTracker implements Application.ActivityLifecycleCallbacks {
	/**
	 * Weak references let stopped or destroyed activities be collected even while an entry
	 * remains.
	 */
	private static ArrayList<WeakReference<Activity>> activities = new ArrayList<WeakReference<Activity>>();

	ActivityTracker(Activity initialActivity) {
		addActivity(initialActivity);
	}

	/**
	 * Only live references count; a list holding nothing but cleared entries reports false.
	 */
	static boolean hasActivities() {
		for (WeakReference<Activity> ac : activities) {
			if (ac.get() != null) return true;
		}
		
		return false;
	}

	private boolean containsActivity(Activity activity) {
		for (WeakReference<Activity> ac : activities) {
			// A cleared reference yields null, which never equals a real activity, so stale
			// entries never match.
			if (activity.equals(ac.get())) {
				return true;
			}
		}

		return false;
	}

	/**
	 * Prevents duplicates when the same activity is started again after a stop.
	 */
	private void addActivity(Activity activity) {
		if (!containsActivity(activity)) {
			activities.add(new WeakReference<Activity>(activity));
		}
	}

	private void removeActivity(Activity activity) {
		// Matches are gathered first and removed in a second loop, because removing while
		// iterating the list would throw ConcurrentModificationException.
		ArrayList<WeakReference<Activity>> candidates = new ArrayList<WeakReference<Activity>>();

		for (WeakReference<Activity> ac : activities) {
			// Cleared references are dropped here too, so every stop also tidies the list.
			if (ac.get() == null || activity.equals(ac.get())) {
				candidates.add(ac);
			}
		}

		for (WeakReference<Activity> ac : candidates) {
			activities.remove(ac);
		}
	}

	@Override
	public void onActivityCreated(Activity activity, Bundle savedInstanceState) {}

	@Override
	public void onActivityDestroyed(Activity activity) {}

	@Override
	public void onActivityPaused(Activity activity) {
		Logger.debug("Paused: " + activity.getLocalClassName());
	}

	@Override
	public void onActivityResumed(Activity activity) {
		Logger.debug("Resumed: " + activity.getLocalClassName());
	}

	@Override
	public void onActivitySaveInstanceState(Activity activity, Bundle outState) {}

	@Override
	public void onActivityStarted(Activity activity) {
		Logger.debug("(re?)Started: " + activity.getLocalClassName());
		addActivity(activity);
	}

	@Override
	public void onActivityStopped(Activity activity) {
		Logger.debug("Stopped: " + activity.getLocalClassName());
		removeActivity(activity);
	}
}
