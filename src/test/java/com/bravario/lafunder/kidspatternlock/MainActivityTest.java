/*
 * Robolectric tests of MainActivity. One checks that the pager first shows the page holding the
 * change item and then the page holding the circle item, and that the static MainActivity.fragPos
 * follows whichever page is current. The other sends screen-off broadcasts and checks that Locko
 * is started only once the shouldLock preference has been set to true.
 */
package com.bravario.lafunder.kidspatternlock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.support.v4.view.ViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest extends AppTestBase {

    @Test
    public void showsBothSettingsPagesAndFollowsThePageShown() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ViewPager pager = (ViewPager) activity.findViewById(R.id.pager);

        assertNotNull(activity.findViewById(R.id.change));
        // fragPos is a static field, so the first page reads as 0 before any page change.
        assertEquals(0, MainActivity.fragPos);

        // Turning to page 1 must create the second page's views and update fragPos before the
        // assertions run.
        pager.setCurrentItem(1);
        assertNotNull(activity.findViewById(R.id.circle));
        assertEquals(1, MainActivity.fragPos);
        pager.setCurrentItem(0);
        assertEquals(0, MainActivity.fragPos);
    }

    @Test
    public void screenOffStartsTheLockScreenOnlyWhenTheLockIsOn() {
        // Registered once per process; each test has a new application to register it on.
        MainActivity.screenOffReceiver = null;
        Robolectric.buildActivity(MainActivity.class).setup();
        Context app = RuntimeEnvironment.getApplication();
        ShadowApplication shadowApp = shadowOf(RuntimeEnvironment.getApplication());

        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        // Broadcast receivers run on the main looper, so the looper is idled before checking what
        // the receiver started.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // While shouldLock is still unset, a screen-off starts nothing.
        assertNull(shadowApp.getNextStartedActivity());

        // apply updates the in-memory preferences at once, so the receiver sees true on the very
        // next broadcast.
        app.getSharedPreferences(Constants.pref, Context.MODE_PRIVATE).edit().putBoolean(Constants.shouldLock, true).apply();
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        Intent started = shadowApp.getNextStartedActivity();
        assertEquals(Locko.class.getName(), started.getComponent().getClassName());
    }
}
