/*
 * Checks which URIs the calls on c send to the local ad server. Each test clears the server's
 * recorded requests, makes its calls with addresses built from the server's base, waits on each
 * result with join(), and then compares the recorded URIs in order.
 */
package com.inmobi.rendering.clicks;

import static org.junit.Assert.assertEquals;

import adserver.AdServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** Runs on the Android host: a worker reports a failed click through the telemetry's log. */
@RunWith(RobolectricTestRunner.class)
public class ClickWorkersTest {

    private final c tracker = new c();
    private String base;

    @Before
    public void startServer() throws Exception {
        // start() keeps one server for the whole process, so clear() is needed to drop requests
        // that earlier tests left recorded.
        base = AdServer.start();
        AdServer.clear();
    }

    /**
     * Recorded URIs hold only the path and query, not the host, so they match fixed strings
     * whatever free port start() picked.
     */
    private static List<String> pinged() {
        List<String> uris = new ArrayList<>();
        for (AdServer.Request request : AdServer.requests()) {
            uris.add(request.uri);
        }
        return uris;
    }

    @Test
    public void eachWorkerPingsItsClickOnce() throws Exception {
        tracker.a(base + "/inmobi/click?via=http", false).join();
        tracker.a(base + "/inmobi/click?via=params", Collections.singletonMap("X-Click", "1")).join();
        tracker.b(base + "/inmobi/click?via=webview", true).join();

        assertEquals(List.of("/inmobi/click?via=http", "/inmobi/click?via=params", "/inmobi/click?via=webview"), pinged());
    }

    @Test
    public void aFailingClickIsRetriedAsTheConfigSays() throws Exception {
        tracker.a(base + "/inmobi/missing", true).join();

        // Expects the same URI c.j.a + 1 times in a row; for example, with c.j.a equal to 2 the
        // list must hold three identical entries.
        assertEquals(Collections.nCopies(c.j.a + 1, "/inmobi/missing"), pinged());
    }
}
