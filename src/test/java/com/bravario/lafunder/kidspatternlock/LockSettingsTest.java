/*
 * Starts MainActivity, whose ad SDKs AppTestBase has pointed at the local server, and checks the
 * settings controls against the preferences they write. It covers the change-pattern label and the
 * activity it starts, the backup PIN dialog's four-digit rule, the vibration switch, and the lock
 * switch, which refuses to turn on until both a pattern and a PIN are stored.
 */
package com.bravario.lafunder.kidspatternlock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.support.v7.widget.SwitchCompat;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LockSettingsTest extends AppTestBase {

    private final SharedPreferences prefs = RuntimeEnvironment.getApplication()
            .getSharedPreferences(Constants.pref, Context.MODE_PRIVATE);

    private MainActivity start() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @Test
    public void setPatternOpensThePatternScreen() {
        MainActivity activity = start();
        TextView change = (TextView) activity.findViewById(R.id.change);
        // The label reads Set Pattern while no lock is stored and Change Pattern once one is.
        assertEquals("Set Pattern", change.getText().toString());

        change.performClick();
        assertEquals(CreateChangePattern.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void backupPinNeedsFourDigits() {
        MainActivity activity = start();
        activity.findViewById(R.id.pin).performClick();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        EditText edit = (EditText) dialog.findViewById(R.id.edit);

        edit.setText("123");
        dialog.findViewById(R.id.ok).performClick();
        // Three digits are refused with an error on the field and nothing is stored, and the
        // dialog stays open for a retry.
        assertEquals("4 digits required", edit.getError().toString());
        assertEquals("", prefs.getString(Constants.pin, ""));
        assertTrue(dialog.isShowing());

        edit.setText("1234");
        dialog.findViewById(R.id.ok).performClick();
        assertEquals("1234", prefs.getString(Constants.pin, ""));
        assertEquals("Done", ShadowToast.getTextOfLatestToast());
        assertFalse(dialog.isShowing());
    }

    @Test
    public void lockNeedsPatternAndPin() {
        prefs.edit().putString(Constants.lock, Patterns.L_SHAPE).apply();
        SwitchCompat lock = (SwitchCompat) start().findViewById(R.id.lock);
        lock.setChecked(true);
        // With no PIN stored, the switch flips itself back, so it reads false straight after
        // setChecked(true).
        assertFalse(lock.isChecked());
        assertFalse(prefs.getBoolean(Constants.shouldLock, false));
        assertEquals("Set Pattern and Pin First", ShadowToast.getTextOfLatestToast());

        prefs.edit().putString(Constants.pin, "1234").apply();
        // A fresh activity reads both stored values when it starts.
        MainActivity activity = start();
        assertEquals("Change Pattern", ((TextView) activity.findViewById(R.id.change)).getText().toString());
        lock = (SwitchCompat) activity.findViewById(R.id.lock);
        lock.setChecked(true);
        assertTrue(prefs.getBoolean(Constants.shouldLock, false));
        lock.setChecked(false);
        // The read defaults to true, so false proves the value was written rather than missing.
        assertFalse(prefs.getBoolean(Constants.shouldLock, true));
    }

    @Test
    public void vibrationSwitchIsStored() {
        SwitchCompat vib = (SwitchCompat) start().findViewById(R.id.vib);
        // Vibration is on when nothing is stored.
        assertTrue(vib.isChecked());
        vib.setChecked(false);
        assertFalse(prefs.getBoolean(Constants.vib, true));
    }
}
