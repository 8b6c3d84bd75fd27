/*
 * Lets the user set or change the unlock pattern stored under Constants.lock in the MyPref
 * preferences. When a pattern is already saved, it must first be drawn correctly; after that a new
 * pattern is drawn twice and saved only if both draws match. The background and the pattern view's
 * colors and vibration are read from the same preferences. On a successful save the activity
 * returns RESULT_OK, requests an AdColony interstitial that the listener shows when filled, and
 * finishes.
 */
package com.bravario.lafunder.kidspatternlock;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.adcolony.sdk.AdColony;
import com.adcolony.sdk.AdColonyInterstitial;
import com.adcolony.sdk.AdColonyInterstitialListener;
import com.androidquery.AQuery;
import com.eftimoff.patternview.PatternView;

import java.io.File;

public class CreateChangePattern extends AppCompatActivity {

    @BindView(R.id.haha)
    PatternView patternView;
    @BindView(R.id.image)
    ImageView imageView;
    /**
     * In new-pattern mode, true means the next draw is the first of a pair and false means it is
     * the confirmation.
     */
    private boolean firstTime = true;
    /**
     * True while a saved pattern still has to be matched before a new one may be drawn.
     */
    private boolean alreadyLocked = false;
    /**
     * First holds the saved pattern, then the first draw of the new pattern while it waits for
     * confirmation.
     */
    private String lockString = "";
    private SharedPreferences.Editor editor;
    private AdColonyInterstitialListener adColonyInterstitialListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_locko);


        ButterKnife.bind(this);

        SharedPreferences sharedPref = getSharedPreferences(Constants.pref, Context.MODE_PRIVATE);
        editor = sharedPref.edit();

        editor.apply();

        lockString = sharedPref.getString(Constants.lock, "");

        // Without a stored pattern, the verification step is skipped and the first draw starts a
        // new pattern.
        if (lockString.isEmpty()) {
            showToast("Draw New Pattern");
        } else {
            showToast("Draw Previous Pattern");
            alreadyLocked = true;
        }


        View parentView = findViewById(R.id.parent);
        // The default of 1 acts as the not-set marker, so only a stored color other than 1
        // recolors the background.
        int color = sharedPref.getInt(Constants.color, 1);
        boolean isPic = sharedPref.getBoolean(Constants.pic, false);

        // A saved picture takes precedence over a color: the background is made transparent and
        // the image is loaded into imageView, scaled to the screen width.
        if (isPic) {
            parentView.setBackgroundColor(ContextCompat.getColor(this, R.color.transparent));

            File mydir = new File(getFilesDir(), "wallpaper");
            File fileWithinMyDir = new File(mydir, Constants.imageName);

            DisplayMetrics metrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(metrics);
            AQuery aq = new AQuery(imageView);
            aq.id(imageView).image(fileWithinMyDir, metrics.widthPixels);

        } else if (color != 1) {
            parentView.setBackgroundColor(color);

        }

        // When nothing is stored, vibration defaults to on and each color to its resource value.
        patternView.setTactileFeedbackEnabled(sharedPref.getBoolean(Constants.vib, true));
        patternView.setCircleColor(sharedPref.getInt(Constants.circle, ContextCompat.getColor(this, R.color.circle)));
        patternView.setDotColor(sharedPref.getInt(Constants.dot, ContextCompat.getColor(this, R.color.dot)));
        patternView.setPathColor(sharedPref.getInt(Constants.pat, ContextCompat.getColor(this, R.color.pat)));


        patternView.setOnPatternDetectedListener(new PatternView.OnPatternDetectedListener() {
            @Override
            public void onPatternDetected() {
                // A correct match only leaves verification mode; firstTime is not touched here and
                // is still true, so the next draw starts a new pair.
                if (alreadyLocked) {
                    if (lockString.equals(patternView.getPatternString())) {
                        showToast("Draw New Pattern");
                        alreadyLocked = false;
                    } else {

                        showToast("Wrong Pattern");
                    }
                } else {
                    if (firstTime) {
                        lockString = patternView.getPatternString();
                        showToast("Confirm Pattern");

                    } else {
                        if (lockString.equals(patternView.getPatternString())) {
                            editor.putString(Constants.lock, lockString).apply();
                            showToast("Pattern Set");
                            setResult(RESULT_OK);

                            // The ad is shown from this listener once AdColony fills the request,
                            // independent of the finish() call below.
                            adColonyInterstitialListener = new AdColonyInterstitialListener() {
                                @Override
                                public void onRequestFilled(AdColonyInterstitial adColonyInterstitial) {
                                    adColonyInterstitial.show();
                                    Log.e("MEGATAG", "AdColony filled");

                                }
                            };

                            AdColony.requestInterstitial("YOUR_ADCOLONY_ZONE_ID_1", adColonyInterstitialListener);

                            finish();
                        } else {
                            showToast("OOpppss! Start Again!");
                        }

                    }

                    // Flips after the first draw and after any confirmation. Example: the first
                    // draw stores lockString and firstTime becomes false; if the second draw
                    // differs, the toast asks to start again, firstTime flips back to true, and
                    // the next draw replaces lockString.
                    firstTime = !firstTime;

                }
            }
        });

    }

    private void showToast(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }
}
