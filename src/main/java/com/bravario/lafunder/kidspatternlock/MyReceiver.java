/*
 * Starts the lock screen from any broadcast it receives, but only when the "locko" switch in the
 * shared "MyPref" preferences is on. onReceive loads the preferences into the field before
 * start_lockscreen reads it, so that order must hold.
 */
package com.bravario.lafunder.kidspatternlock;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

public class MyReceiver extends BroadcastReceiver {

    private SharedPreferences sharedPreferences;

    public MyReceiver() {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        sharedPreferences = context.getSharedPreferences("MyPref", Context.MODE_PRIVATE);
        start_lockscreen(context);
    }

    private void start_lockscreen(Context context) {
        if (sharedPreferences.getBoolean("locko", false)) {
            Intent mIntent = new Intent(context, Locko.class);
            // A new task is required because the activity is started from a receiver's context,
            // not from an activity.
            mIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                    Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
            context.startActivity(mIntent);
        }
    }
}
