package com.inmobi.rendering.clicks;

import com.inmobi.commons.core.configs.h;

/**
 * Same flow as c$1, but the click is marked for pinging in a WebView by the third argument true.
 */
public final class c$3 extends Thread {
    final c val$c;
    final String val$a;
    final boolean val$b;
    public c$3(c clickTracker, String url, boolean followRedirects){
        this.val$c = clickTracker;
        this.val$a = url;
        this.val$b = followRedirects;
    }

    @Override
    public final void run() {
        try {
            h config = new h();
            // Loads config before f is read.
            com.inmobi.commons.core.configs.b.a().a(config, null);
            if (!config.f) {
                a click = new a(this.val$a, this.val$b,
                        true, c.j.a + 1);

                // the log message is built but never emitted
                String tag = c.a_3;
                new StringBuilder("Received click (").append(click.b).append(") for pinging in WebView");

                // Failures are caught below and reported.
                c.access$4400(val$c, click);
            }
        } catch (Exception e) {
            String tag = c.a_3;
            new StringBuilder("SDK encountered unexpected error in pinging click over WebView; ").append(e.getMessage());
            com.inmobi.commons.core.d.c.a().a(new com.inmobi.commons.core.d.b(e));
        }
    }
}
