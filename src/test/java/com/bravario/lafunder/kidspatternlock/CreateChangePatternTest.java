/*
 * Drives CreateChangePattern by drawing with Patterns.draw and reads the toasts and the stored
 * lock preference. It checks the set-and-confirm flow, what a mismatched confirmation does, and
 * that changing an existing pattern first demands the old one. The preferences file is the same
 * Constants.pref the activity writes, so a saved pattern can be checked straight after each draw.
 */
package com.bravario.lafunder.kidspatternlock;

import static com.bravario.lafunder.kidspatternlock.Patterns.L_SHAPE;
import static com.bravario.lafunder.kidspatternlock.Patterns.Z_SHAPE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;

import com.eftimoff.patternview.PatternView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CreateChangePatternTest {

    private final SharedPreferences prefs = RuntimeEnvironment.getApplication()
            .getSharedPreferences(Constants.pref, Context.MODE_PRIVATE);

    private CreateChangePattern start() {
        return Robolectric.buildActivity(CreateChangePattern.class).setup().get();
    }

    private static PatternView patternView(CreateChangePattern activity) {
        return (PatternView) activity.findViewById(R.id.haha);
    }

    @Test
    public void newPatternIsSavedAfterTwoMatchingDrawsAndAnAdFollows() {
        CreateChangePattern activity = start();
        assertEquals("Draw New Pattern", ShadowToast.getTextOfLatestToast());

        Patterns.draw(patternView(activity), L_SHAPE);
        assertEquals("Confirm Pattern", ShadowToast.getTextOfLatestToast());
        // After the first draw nothing has been stored yet.
        assertEquals("", prefs.getString(Constants.lock, ""));

        Patterns.draw(patternView(activity), L_SHAPE);
        assertEquals("Pattern Set", ShadowToast.getTextOfLatestToast());
        assertEquals(L_SHAPE, prefs.getString(Constants.lock, ""));
        // The activity finishes once the pattern is saved, and a filled ad is logged under
        // MEGATAG.
        assertTrue(activity.isFinishing());
        assertTrue(ShadowLog.getLogsForTag("MEGATAG").stream().anyMatch(l -> l.msg.equals("AdColony filled")));
    }

    @Test
    public void mismatchedConfirmationStartsAgain() {
        CreateChangePattern activity = start();
        Patterns.draw(patternView(activity), L_SHAPE);
        // A confirmation that differs from the first draw throws the first draw away.
        Patterns.draw(patternView(activity), Z_SHAPE);
        assertEquals("OOpppss! Start Again!", ShadowToast.getTextOfLatestToast());

        Patterns.draw(patternView(activity), Z_SHAPE);
        // The draw after a mismatch counts as a new first pattern and asks for confirmation.
        assertEquals("Confirm Pattern", ShadowToast.getTextOfLatestToast());
        Patterns.draw(patternView(activity), Z_SHAPE);
        assertEquals(Z_SHAPE, prefs.getString(Constants.lock, ""));
    }

    @Test
    public void changeNeedsTheOldPatternFirst() {
        prefs.edit().putString(Constants.lock, L_SHAPE).apply();
        CreateChangePattern activity = start();
        assertEquals("Draw Previous Pattern", ShadowToast.getTextOfLatestToast());

        Patterns.draw(patternView(activity), Z_SHAPE);
        assertEquals("Wrong Pattern", ShadowToast.getTextOfLatestToast());
        Patterns.draw(patternView(activity), Z_SHAPE);
        // Two wrong old patterns in a row each give the same toast, and neither one moves the flow
        // on.
        assertEquals("Wrong Pattern", ShadowToast.getTextOfLatestToast());

        Patterns.draw(patternView(activity), L_SHAPE);
        assertEquals("Draw New Pattern", ShadowToast.getTextOfLatestToast());
        // Once the old pattern is accepted, the usual draw-and-confirm pair sets the new one.
        Patterns.draw(patternView(activity), Z_SHAPE);
        Patterns.draw(patternView(activity), Z_SHAPE);
        assertEquals(Z_SHAPE, prefs.getString(Constants.lock, ""));
    }
}
