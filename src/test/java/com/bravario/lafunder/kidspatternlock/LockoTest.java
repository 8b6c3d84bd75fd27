/*
 * Runs the Locko lock screen with pattern L_SHAPE, PIN 2468 and the lock switched on. The test
 * drives it by drawing into the window Locko adds through the window manager. window and
 * lockScreen find added windows by a view they contain, and call feeds call states to the phone
 * listener. assertUnlockedAndReset checks that a full reset removed both windows and all three
 * lock preferences.
 */
package com.bravario.lafunder.kidspatternlock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.eftimoff.patternview.PatternView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowTelephonyManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LockoTest {

    private final SharedPreferences prefs = RuntimeEnvironment.getApplication()
            .getSharedPreferences(Constants.pref, Context.MODE_PRIVATE);
    private Locko locko;

    @Before
    public void lockIsOn() {
        // Set before each test so every Locko start finds a lock to enforce.
        prefs.edit().putString(Constants.lock, Patterns.L_SHAPE).putString(Constants.pin, "2468")
                .putBoolean(Constants.shouldLock, true).apply();
    }

    private List<View> windows() {
        // The lock's windows sit outside the activity's layout, so they are read from the window
        // manager's list of views.
        ShadowWindowManagerImpl windowManager = Shadow.extract(locko.getSystemService(Context.WINDOW_SERVICE));
        return windowManager.getViews();
    }

    /** The window holding the view of the given id, or null when there's none. */
    private View window(int id) {
        for (View window : windows()) {
            if (window.findViewById(id) != null) return window;
        }
        return null;
    }

    /** The lock screen's own window, or null once removed. */
    private View lockScreen() {
        return window(R.id.haha);
    }

    private void start() {
        locko = Robolectric.buildActivity(Locko.class).setup().get();
    }

    /** Plays a call's states to whatever listens to the phone. */
    private void call(int... states) {
        ShadowTelephonyManager telephony = shadowOf((TelephonyManager) locko.getSystemService(Context.TELEPHONY_SERVICE));
        for (int state : states) {
            telephony.setCallState(state);
            // Idling after each state lets the listener react before the next state is set.
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private void draw(String pattern) {
        // The pattern view is looked up inside the lock's own window, so drawing fails once that
        // window is gone.
        Patterns.draw((PatternView) lockScreen().findViewById(R.id.haha), pattern);
    }

    private void assertUnlockedAndReset() {
        assertTrue(locko.isFinishing());
        assertNull(lockScreen());
        assertNull(window(R.id.edit));
        // The read defaults to true, so false proves shouldLock was written false.
        assertFalse(prefs.getBoolean(Constants.shouldLock, true));
        assertFalse(prefs.contains(Constants.pin));
        assertFalse(prefs.contains(Constants.lock));
    }

    @Test
    public void rightPatternUnlocks() {
        start();
        draw(Patterns.L_SHAPE);
        assertTrue(locko.isFinishing());
        assertNull(lockScreen());
        // A correct pattern unlocks this time only, and the lock stays on for the next start.
        assertTrue(prefs.getBoolean(Constants.shouldLock, false));
    }

    @Test
    public void threeWrongPatternsAskForThePin() {
        start();
        draw(Patterns.Z_SHAPE);
        draw(Patterns.Z_SHAPE);
        // Two wrong patterns do not open the PIN dialog, but the third does.
        assertNull(window(R.id.edit));
        draw(Patterns.Z_SHAPE);
        View dialog = window(R.id.edit);
        EditText pin = (EditText) dialog.findViewById(R.id.edit);

        pin.setText("1357");
        dialog.findViewById(R.id.ok).performClick();
        assertEquals("Pin does not match", ShadowToast.getTextOfLatestToast());
        // A wrong PIN only toasts and leaves the lock in place.
        assertFalse(locko.isFinishing());

        pin.setText("2468");
        dialog.findViewById(R.id.ok).performClick();
        assertUnlockedAndReset();
    }

    @Test
    public void aRingingCallClearsTheLockAndItsPinDialogAndTheLockComesBackAfterIt() {
        start();
        draw(Patterns.Z_SHAPE);
        draw(Patterns.Z_SHAPE);
        draw(Patterns.Z_SHAPE);
        // Earlier start requests are dropped so that only the relaunch can be read after the call.
        shadowOf(locko).clearNextStartedActivities();
        call(TelephonyManager.CALL_STATE_RINGING);
        assertTrue(locko.isFinishing());
        // Only the activity's own decor view remains, so both the lock window and the PIN window
        // were removed.
        assertEquals(List.of(locko.getWindow().getDecorView()), windows());
        call(TelephonyManager.CALL_STATE_IDLE);
        // When the call goes idle, Locko is started again.
        assertEquals(Locko.class.getName(), shadowOf(locko).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void callsAfterAnUnlockLeaveThePhoneAlone() {
        start();
        draw(Patterns.L_SHAPE);
        shadowOf(locko).clearNextStartedActivities();
        call(TelephonyManager.CALL_STATE_RINGING, TelephonyManager.CALL_STATE_IDLE);
        // After an unlock, no relaunch follows the call.
        assertNull(shadowOf(locko).getNextStartedActivity());
    }

    @Test
    public void theKillExtraFinishesWithNoWindowLeft() {
        locko = Robolectric.buildActivity(Locko.class, new Intent().putExtra("kill", 1)).setup().get();
        assertTrue(locko.isFinishing());
        // With the kill extra, Locko finishes at once and leaves none of its added windows.
        assertEquals(List.of(locko.getWindow().getDecorView()), windows());
    }

    @Test
    public void secretPatternResetsEverything() {
        start();
        draw(Patterns.SECRET);
        assertEquals("Secret Pattern Entered", ShadowToast.getTextOfLatestToast());
        assertUnlockedAndReset();
    }

    @Test
    public void showsTheWallpaper() throws Exception {
        File wallpapers = new File(RuntimeEnvironment.getApplication().getFilesDir(), "wallpaper");
        wallpapers.mkdirs();
        // A JPEG 40 pixels wide is stored where the lock screen looks for its image. With pic set,
        // the image view must show it at width 40.
        Files.write(new File(wallpapers, Constants.imageName).toPath(), PatternSettingsTest.jpeg(40));
        prefs.edit().putBoolean(Constants.pic, true).apply();
        start();
        assertEquals(40, PatternSettingsTest.shownWidth((ImageView) lockScreen().findViewById(R.id.image)));
    }
}
