package com.bravario.lafunder.kidspatternlock;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;

import com.belvovik.mobileads.Belvovik;

/**
 * The main screen: lock settings as page 0 and pattern settings as page 1. fragPos follows the
 * page shown, so the ad rotation knows which page's WebView interstitial to show, and each switch
 * between the pages shows the next ad of the rotation.
 */
public class MainActivity extends AppCompatActivity {

    /**
     * Public and static, so other classes can read it. It is set true on each page switch and not
     * reset in this class.
     */
    public static boolean isToShow = false;
    public static boolean isToShowUnity = false;
    /**
     * The page index, 0 or 1. Being static, it keeps the last page shown after the activity is
     * gone.
     */
    public static int fragPos = 0;

    /**
     * Screen-off is only delivered to receivers registered at run time, so MyReceiver is
     * registered once on the application context and outlives this activity.
     */
    static MyReceiver screenOffReceiver;

    private AdsLoaderManager adsLoaderManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // The null check keeps one registration per process, however often the activity is
        // recreated.
        if (screenOffReceiver == null) {
            screenOffReceiver = new MyReceiver();
            // Registered on the application context, so destroying this activity does not leave it
            // registered on a dead context.
            getApplicationContext().registerReceiver(screenOffReceiver, new IntentFilter(Intent.ACTION_SCREEN_OFF));
        }

        // The SDK is initialised before the manager asks for any ads.
        Belvovik.initialize(this);
        adsLoaderManager = new AdsLoaderManager();
        adsLoaderManager.showInits(this);

        ViewPager pager = findViewById(R.id.pager);
        pager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                // FragmentPagerAdapter calls getItem only when it holds no fragment for the
                // position, so each page is built once and kept.
                return position == 0 ? new LockSettings() : new PatternSettings();
            }

            @Override
            public int getCount() {
                return 2;
            }
        });
        // Set before the listener is added, so fragPos has a value before any switch.
        fragPos = pager.getCurrentItem();
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                fragPos = position;
                // Set before showAds, so the flag already holds when the ads are asked for.
                // Swiping back counts as a switch too.
                isToShow = true;
                adsLoaderManager.showAds(MainActivity.this);
            }
        });
    }
}
