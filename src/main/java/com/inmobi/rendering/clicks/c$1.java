package com.inmobi.rendering.clicks;

import com.inmobi.commons.core.configs.h;

/**
 * Worker thread that pings one click URL once the config allows it. The third argument to a is
 * false, and c$3 passes true for the WebView path.
 */
public final class c$1 extends Thread {
    final c val$c;
    final String val$a;
    final boolean val$b;

    public c$1(c clickTracker, String url, boolean followRedirects){
        this.val$c = clickTracker;
        this.val$a = url;
        this.val$b = followRedirects;
    }


    @Override
    public final void run() {
        try {
            h config = new h();
            // Fills config in place before it is read, so config.f reflects the loaded settings
            // and not the defaults of h.
            com.inmobi.commons.core.configs.b.a().a(config, null);
            // A true f means no click is built or sent.
            if (!config.f) {
                // The last argument is one more than c.j.a.
                a click = new a(this.val$a,
                        this.val$b, false,
                        c.j.a + 1);

                // the log message is built but never emitted
                String tag = c.a_3;
                new StringBuilder("Received click (").append(click.b).append(") for pinging over HTTP");

                // Hands the built click to c for sending. Any exception here is caught below and
                // reported.
                c.access$4400(val$c, click);
            }
        } catch(Exception e) {
            String tag = c.a_3;
            new StringBuilder("SDK encountered unexpected error in pinging click; ").append(e.getMessage());
            com.inmobi.commons.core.d.c.a().a(new com.inmobi.commons.core.d.b(e));
        }
    }
}
