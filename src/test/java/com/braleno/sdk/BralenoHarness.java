/*
 * Base for the SDK tests. Before each test it resets the statically held loaders, grants network
 * permissions, builds a plain Activity and turns auto-load off. init points the SDK at the local
 * ad server under a scenario path and blocks until initialization has finished. waitFor polls
 * while draining the main looper, startedAdActivity builds the ad screen from the host's last
 * started intent, and requests turns the server log into comparable strings. Recorder appends each
 * listener callback to events as a word, so tests assert on that list.
 */
package com.braleno.sdk;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.braleno.sdk.listeners.AMBannerListener;
import com.braleno.sdk.listeners.AMListener;
import com.braleno.sdk.listeners.OnCompletedListener;
import com.braleno.sdk.listeners.OnLoadedRewardListener;
import com.braleno.sdk.models.AMError;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import adserver.AdServer;

/**
 * Shared setup: an activity, the stand-in ad server as the mediation server, and a listener that
 * records the SDK's events as words.
 */
public abstract class BralenoHarness {
    protected Activity activity;
    protected final List<String> events = new ArrayList<>();
    protected final Recorder listener = new Recorder();

    @Before
    public void setUpHarness() throws Exception {
        // This must come first: reset turns auto-load on, and setAutoLoad(false) below then
        // overrides it for every test.
        BralenoState.reset();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                "android.permission.INTERNET", "android.permission.ACCESS_NETWORK_STATE");
        activity = Robolectric.setupActivity(Activity.class);
        AMSDK.setAutoLoad(false);
    }

    /** Inits the SDK against the server's data/braleno/{scenario} and waits for the settings. */
    protected void init(String scenario) throws Exception {
        AMSDK.setServerUrl(AdServer.start() + "/braleno" + scenario);
        // Clearing after start drops requests logged by earlier tests, so counts cover only this
        // test.
        AdServer.clear();
        AMSDK.init(activity, "braleno-test-app");
        // waitFor drains the main looper while it polls, so results posted there can arrive before
        // isInitFinished is read.
        waitFor(AMSDK::isInitFinished);
    }

    protected static void waitFor(BooleanSupplier condition) {
        // The limit is 10 s, polling every 5 ms; a failure reports only "timed out".
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        // One last idle runs anything posted by the step that made the condition true, so
        // callbacks queued with it are already recorded.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The AMActivity that the last show started, once its fragment has the view viewId. */
    protected AMActivity startedAdActivity(int viewId) {
        AMActivity adActivity = Robolectric.buildActivity(AMActivity.class,
                shadowOf(activity).getNextStartedActivity()).setup().get();
        // The fragment adds its view after setup, so the view id is polled for.
        waitFor(() -> adActivity.findViewById(viewId) != null);
        return adActivity;
    }

    protected void waitForEvent(String event) {
        waitFor(() -> events.contains(event));
    }

    /** The paths the server was asked for, with the ad format of ad requests ("/braleno at=1"). */
    protected static List<String> requests() {
        List<String> paths = new ArrayList<>();
        for (AdServer.Request request : AdServer.requests()) {
            // "\"at\":" is 5 characters long, so at + 5 is the single character right after the
            // colon; for example, a body with "at":4 gives "/braleno at=4".
            int at = request.body.indexOf("\"at\":");
            // Requests whose body lacks the key, such as init, keep their bare URI.
            paths.add(request.uri + (at < 0 ? "" : " at=" + request.body.charAt(at + 5)));
        }
        return paths;
    }

    protected class Recorder implements AMListener, AMBannerListener, OnCompletedListener, OnLoadedRewardListener {
        @Override
        public void onFailed(AMError error) {
            events.add("failed " + error.name());
        }

        @Override
        public void onLoaded() {
            events.add("loaded");
        }

        @Override
        public void onLoaded(String rewardType, String rewardAmount) {
            // Reward loads record the same word as plain loads, so type and amount are not checked
            // through this event.
            events.add("loaded");
        }

        @Override
        public void onShowed() {
            events.add("showed");
        }

        @Override
        public void onClosed() {
            events.add("closed");
        }

        @Override
        public void onClicked() {
            events.add("clicked");
        }

        @Override
        public void onCompleted(String rewardType, String rewardAmount) {
            // The amount is written before the type, e.g. "completed 5 coins".
            events.add("completed " + rewardAmount + " " + rewardType);
        }
    }
}
