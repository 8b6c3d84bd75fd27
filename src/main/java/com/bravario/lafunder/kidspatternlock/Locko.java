/*
 * Shows a full-screen pattern pad in a system-alert window that sits above other apps and the
 * keyguard. The pad is removed only when the stored pattern, a fixed reset pattern or the matching
 * backup PIN is entered. onCreate styles the pad from the "MyPref" settings written by the
 * settings fragments and adds the overlay. Then, unless the "kill" extra is 1, it shows a
 * zero-size OverlayDialog, listens to call state and adds a thin strip window at the top of the
 * screen. clear() removes every window this activity added, stops the call listener, dismisses the
 * dialog and finishes. Home, back and pause are all handled so the activity stays in front.
 */
package com.bravario.lafunder.kidspatternlock;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import butterknife.ButterKnife;

import com.androidquery.AQuery;
import com.eftimoff.patternview.PatternView;

import java.io.File;

public class Locko extends AppCompatActivity {

    private WindowManager windowManager;
    private RelativeLayout relativeLayout;
    /**
     * True while relativeLayout is in windowManager. onCreate sets it and clear() resets it; it
     * guards both re-adding and removal.
     */
    private boolean isAttached;
    private SharedPreferences sharedPreferences;
    private SharedPreferences.Editor editor;
    /**
     * manager and view are set only by disablePullNotificationTouch, so clear() checks manager for
     * null before touching view.
     */
    private WindowManager manager;
    private customViewGroup view;
    private PatternView patternView;
    WindowManager.LayoutParams params;

    /**
     * Counts wrong patterns since the last PIN prompt, starting at 1.
     */
    private int count = 1;
    AlertDialog dialog;
    /**
     * Read once in onCreate; the backup PIN dialog compares entries against this copy.
     */
    private String pin = "";
    private OverlayDialog mOverlayDialog;
    private View pinDialog;
    private TelephonyManager telephonyManager;
    private StateListener phoneStateListener;

    @Override
    protected void onRestart() {
        super.onRestart();
        // Skips the add when the overlay is already attached, since adding the same view twice
        // makes WindowManager throw.
        if (!isAttached)
            windowManager.addView(relativeLayout, params);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.empty_layout);

        sharedPreferences = getSharedPreferences("MyPref", Context.MODE_PRIVATE);
        editor = sharedPreferences.edit();
        editor.apply();

        // 1 serves as the "no colour stored" marker: with no stored colour the layout keeps its
        // own background, as the check below shows.
        int color = sharedPreferences.getInt("color", 1);
        pin = sharedPreferences.getString("pin", "");

        windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        // Full-screen overlay that also shows over the keyguard; the translucent format lets a
        // transparent background reveal the wallpaper image.
        params = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.TYPE_SYSTEM_ALERT,
                WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED |
                        WindowManager.LayoutParams.FLAG_FULLSCREEN |
                        WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN,
                PixelFormat.TRANSLUCENT);
        params.gravity = Gravity.CENTER;

        relativeLayout = (RelativeLayout) ((LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE))
                .inflate(R.layout.activity_locko, null);

        // With "pic" set, the background goes transparent and files/wallpaper/wallpaper.jpg is
        // shown, decoded at the screen's pixel width. Otherwise a stored colour, if any, is
        // applied.
        if (sharedPreferences.getBoolean("pic", false)) {

            relativeLayout.setBackgroundColor(ContextCompat.getColor(Locko.this, R.color.transparent));

            ImageView imageView = ButterKnife.findById(relativeLayout, R.id.image);
            File imageDirectory = new File(getFilesDir(), "wallpaper");
            File newImageFile = new File(imageDirectory, "wallpaper.jpg");

            DisplayMetrics metrics = new DisplayMetrics();

            getWindowManager().getDefaultDisplay().getMetrics(metrics);

            AQuery aQuery = new AQuery(imageView);

            aQuery.id(imageView).image(newImageFile, metrics.widthPixels);

        } else if (color != 1)
            relativeLayout.setBackgroundColor(color);

        patternView = ButterKnife.findById(relativeLayout, R.id.haha);
        patternView.setTactileFeedbackEnabled(sharedPreferences.getBoolean("vib", true));

        // The default colours come from the same resources PatternSettings uses, so both screens
        // show matching colours before the user picks any.
        patternView.setCircleColor(sharedPreferences.getInt("circle", ContextCompat.getColor(Locko.this, R.color.circle)));
        patternView.setDotColor(sharedPreferences.getInt("dot", ContextCompat.getColor(Locko.this, R.color.dot)));
        patternView.setPathColor(sharedPreferences.getInt("pat", ContextCompat.getColor(Locko.this, R.color.pat)));


        patternView.setOnPatternDetectedListener(new PatternView.OnPatternDetectedListener() {
            @Override
            public void onPatternDetected() {

                String pattern = patternView.getPatternString();
                // Checks the stored pattern first, then the fixed reset pattern; anything else
                // counts as a wrong attempt.
                if (pattern.equals(sharedPreferences.getString("lock", "")))
                    clear();
                else if (pattern.equals("001-000&002-000&003-000&004-000&004-001&004-002&004-003&003-003&002-003&001-003&001-002&001-001&002-001&003-001&003-002&002-002")) {
                    // Same reset as a correct backup PIN: the pattern and PIN are deleted and
                    // "locko" is turned off. The lock will not start again until both are set
                    // again and the switch is turned back on.
                    editor.remove("pin");
                    editor.remove("lock");
                    editor.putBoolean("locko", false);
                    editor.apply();

                    Toast.makeText(Locko.this, "Secret Pattern Entered", Toast.LENGTH_SHORT).show();
                    clear();
                } else {
                    // Wrong patterns are erased after 600 ms. count goes 1 to 2 on the first miss
                    // and 2 to 3 on the second; the third miss finds count at 3, opens the PIN
                    // dialog and resets count to 1. So every third miss prompts for the PIN.
                    patternView.clearPattern(600);
                    if (count >= 3) {
                        showPinDialog();
                        count = 1;
                    } else {
                        count++;
                    }
                }
            }
        });

        // Added before the "kill" check, so clear() on that path finds isAttached true and removes
        // it.
        windowManager.addView(relativeLayout, params);

        isAttached = true;


        // An int extra "kill" equal to 1 tears the lock down immediately, skipping the dialog,
        // call listener and strip.
        if (getIntent() != null && getIntent().hasExtra("kill") && getIntent().getExtras().getInt("kill") == 1) {
            clear();
        } else {

            // Exceptions from the dialog or telephony setup are swallowed, so the overlay stays up
            // and disablePullNotificationTouch still runs.
            try {
                lock(Locko.this);

                phoneStateListener = new StateListener();
                telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
                telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);

            } catch (Exception e) {

            }
            disablePullNotificationTouch();
        }
    }

    /**
     * Adds the PIN prompt as its own overlay window above the pattern pad. FLAG_NOT_TOUCH_MODAL
     * lets touches outside it reach the windows beneath.
     */
    private void showPinDialog() {

        final RelativeLayout relativeDialog = (RelativeLayout) ((LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE)).inflate(R.layout.dialoge, null);
        final Button btnCancel = ButterKnife.findById(relativeDialog, R.id.cancel);
        final Button btnOk = ButterKnife.findById(relativeDialog, R.id.ok);
        final EditText etPinBackup = ButterKnife.findById(relativeDialog, R.id.edit);

        WindowManager.LayoutParams parameters = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.TYPE_SYSTEM_ERROR,
                WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED |
                        WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
                PixelFormat.TRANSLUCENT);
        params.gravity = Gravity.CENTER;


        windowManager.addView(relativeDialog, parameters);
        // Kept so clear() can remove the prompt if it is still attached when the lock ends.
        pinDialog = relativeDialog;

        etPinBackup.requestFocus();
        final InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

        // Raises the keyboard for the focused field, because this overlay is not an ordinary
        // dialog that would manage input itself.
        imm.showSoftInput(etPinBackup, InputMethodManager.SHOW_IMPLICIT);

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                imm.hideSoftInputFromWindow(etPinBackup.getWindowToken(), 0);
                etPinBackup.clearFocus();
                // Cancel removes only the prompt; the pattern pad stays and counting starts over
                // from 1.
                windowManager.removeViewImmediate(relativeDialog);
            }
        });

        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Exact string match against the PIN read in onCreate; a mismatch only shows a
                // toast and leaves the prompt open.
                if (etPinBackup.getText().toString().equals(pin)) {
                    editor.remove("pin");
                    editor.remove("lock");
                    editor.putBoolean("locko", false);
                    editor.apply();

                    // The prompt is removed first, so clear() then finds pinDialog without a
                    // parent and skips it.
                    windowManager.removeViewImmediate(relativeDialog);
                    clear();
                } else {
                    Toast.makeText(Locko.this, "Pin does not match", Toast.LENGTH_SHORT).show();
                }
            }
        });

    }

    /**
     * Every removal is guarded, so calling clear() when some windows were never added (for example
     * on the "kill" path) does not throw.
     */
    private void clear() {
        if (manager != null && view.getParent() != null)
            manager.removeView(view);
        if (isAttached)
            windowManager.removeViewImmediate(relativeLayout);
        if (pinDialog != null && pinDialog.getParent() != null)
            windowManager.removeViewImmediate(pinDialog);
        // An unlock ends the listening; a ringing call keeps it, so the lock comes back once it ends.
        if (phoneStateListener != null)
            telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);

        isAttached = false;
        unlock();
        finish();
    }

    /**
     * On ringing, the field is nulled and clear() runs, so this listener stays registered after
     * the lock closes. When the call ends, the idle state starts a new Locko.
     */
    private class StateListener extends PhoneStateListener {

        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            super.onCallStateChanged(state, incomingNumber);
            switch (state) {
                case TelephonyManager.CALL_STATE_IDLE:
                    // Starts a fresh lock, left out of the recents list, when the phone returns to
                    // idle.
                    Intent mIntent = new Intent(Locko.this, Locko.class);
                    mIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                            Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                    Locko.this.startActivity(mIntent);
                    // Once this lock has gone, the one just started listens in its place.
                    if (isFinishing())
                        telephonyManager.listen(this, PhoneStateListener.LISTEN_NONE);
                    break;
                case TelephonyManager.CALL_STATE_RINGING:
                    // Nulling the field first makes clear() skip LISTEN_NONE, which keeps this
                    // listener alive through the call.
                    phoneStateListener = null;
                    clear();
                    break;
            }
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        boolean handled;
        // The Home key is consumed, and a broadcast asks the system to close any open system
        // dialogs.
        if (event.getKeyCode() == KeyEvent.KEYCODE_HOME) {
            Intent closeDialog = new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
            sendBroadcast(closeDialog);
            handled = true;
        } else
            handled = super.dispatchKeyEvent(event);
        return handled;
    }


    @Override
    protected void onPause() {
        super.onPause();
        ActivityManager activityManager = (ActivityManager) getApplicationContext().getSystemService(ACTIVITY_SERVICE);
        // Each time the activity pauses, its task is asked to move back to the front.
        activityManager.moveTaskToFront(getTaskId(), 0);
    }


    /**
     * Creates at most one OverlayDialog; unlock() dismisses it and nulls the field so a later
     * lock() can create a new one.
     */
    public void lock(Activity activity) {
        if (mOverlayDialog == null) {
            mOverlayDialog = new OverlayDialog(activity);
            mOverlayDialog.show();
        }
    }

    public void unlock() {
        if (mOverlayDialog != null) {
            mOverlayDialog.dismiss();
            mOverlayDialog = null;
        }
    }

    /**
     * Left empty so Back does nothing while locked.
     */
    @Override
    public void onBackPressed() {

    }

    /**
     * Zero-size, transparent, non-cancelable system dialog that consumes any touch delivered to
     * it. The 0xFFFFFF mask replaces every flag bit in that range with just the two flags given.
     */
    private static class OverlayDialog extends AlertDialog {

        public OverlayDialog(Activity activity) {
            super(activity, R.style.OverlayDialog);
            WindowManager.LayoutParams params = getWindow().getAttributes();
            params.type = WindowManager.LayoutParams.TYPE_SYSTEM_ERROR;
            params.dimAmount = 0.0F;
            params.width = 0;
            params.height = 0;
            params.gravity = Gravity.BOTTOM;
            getWindow().setAttributes(params);
            getWindow().setFlags(
                    WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
                    0xFFFFFF);
            setOwnerActivity(activity);
            setCancelable(false);
        }

        @Override
        public final boolean dispatchTouchEvent(MotionEvent event) {
            // Returning true consumes each touch without passing it to the dialog's views.
            return true;
        }

        @Override
        protected final void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            FrameLayout contentView = new FrameLayout(getContext());
            contentView.setBackgroundColor(Color.TRANSPARENT);
            setContentView(contentView);
        }
    }

    /**
     * Adds a full-width window at the top of the screen, 25 scaled pixels tall. For example, a
     * scaledDensity of 2.0 gives 50 px.
     */
    private void disablePullNotificationTouch() {
        manager = (WindowManager) getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        WindowManager.LayoutParams localLayoutParams = new WindowManager.LayoutParams();
        localLayoutParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ERROR;
        localLayoutParams.gravity = Gravity.TOP;
        localLayoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
                // Draws over status bar
                | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;

        localLayoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        localLayoutParams.height = (int) (25 * getResources()
                .getDisplayMetrics().scaledDensity);
        localLayoutParams.format = PixelFormat.TRANSPARENT;
        view = new customViewGroup(this);
        manager.addView(view, localLayoutParams);
    }

    /**
     * A child-less view group that lays out nothing and claims any touch passed down through it.
     */
    public class customViewGroup extends ViewGroup {
        public customViewGroup(Context context) {
            super(context);
        }

        @Override
        protected void onLayout(boolean changed, int l, int t, int r, int b) {
        }


        @Override
        public boolean onInterceptTouchEvent(MotionEvent ev) {
            // Intercepted touch!
            return true;
        }
    }
}
