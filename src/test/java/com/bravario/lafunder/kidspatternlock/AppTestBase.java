package com.bravario.lafunder.kidspatternlock;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import com.belvovik.mobileads.Belvovik;
import com.braleno.sdk.AMSDK;
import com.braleno.sdk.BralenoState;
import com.evnotro.sdk.EvnotroState;

import org.junit.Before;
import org.robolectric.RuntimeEnvironment;

import adserver.AdServer;

/**
 * For tests that start MainActivity: its ad rotation talks to the three ad SDKs' servers, so the
 * SDKs start anew, the stand-in ad server is started and each SDK's server setting points at it.
 */
abstract class AppTestBase {

    /** The evnotro endpoints the app uses, as override keys, and their paths on the server. */
    private static final String[][] EVNOTRO_ENDPOINTS = {
            {"INSTALLENDPOINT", "install"}, {"DAUENDPOINT", "dau"}, {"INTERSTITIALENDPOINT", "interstitial"}};

    @Before
    public void pointAdSdksAtTheStandInServer() throws Exception {
        // SDK state is static and outlives a test within one process, so it is reset before each
        // test.
        EvnotroState.reset();
        BralenoState.reset();
        String base = AdServer.start();
        // Emptied so requested() sees only this test's requests.
        AdServer.clear();
        Application app = RuntimeEnvironment.getApplication();
        // Granted on install, as on a device.
        shadowOf(app).grantPermissions(Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE);
        // The evnotro endpoint overrides are read from this preferences file. commit returns once
        // written, so they are in place before any activity starts.
        SharedPreferences.Editor endpoints = app.getSharedPreferences("KDHJS8I472KD", Context.MODE_PRIVATE).edit();
        for (String[] endpoint : EVNOTRO_ENDPOINTS) {
            endpoints.putString(endpoint[0], base + "/evnotro/" + endpoint[1]);
        }
        endpoints.commit();
        // These prefixes match the paths the tests check, such as "/belvovik/zone/…".
        Belvovik.setServerUrl(base + "/belvovik");
        AMSDK.setServerUrl(base + "/braleno");
    }
}
