package com.inmobi.rendering.clicks;

import com.inmobi.commons.core.configs.h;

import java.util.Map;

/**
 * Same as c$1, but this variant carries a parameter map and always sets the third flag to true.
 */
final class c$2 extends Thread {
    final c this$0;
    final String val$a;
    final Map val$b;
    final boolean val$c;
    c$2(c clickTracker,
                      String url, Map params){
        this.this$0 = clickTracker;
        this.val$a = url;
        this.val$b = params;
        // Fixed to true here, not taken from the caller.
        this.val$c = true;
    }

    @Override
    public final void run() {
        try {
            h config = new h();
            // The config must be loaded before f is checked.
            com.inmobi.commons.core.configs.b.a().a(config, null);
            if (!config.f) {
                a click = new a(this.val$a, this.val$b,
                        this.val$c,
                        c.j.a + 1);

                // the log message is built but never emitted
                String tag = c.a_3;
                new StringBuilder("Received click (").append(click.b).append(") for pinging over HTTP");

                // Sends the click through c.
                c.access$4400(this$0, click);
            }
        } catch(Exception e) {
            String tag = c.a_3;
            new StringBuilder("SDK encountered unexpected error in pinging click; ").append(e.getMessage());

            // As in c$1 and c$3, the exception is reported through com.inmobi.commons.core.d.c,
            // wrapped in a b.
            com.inmobi.commons.core.d.c.a().a(new com.inmobi.commons.core.d.b(e));
        }
    }
}
