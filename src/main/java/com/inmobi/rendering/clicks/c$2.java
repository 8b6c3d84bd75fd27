/*
 * Thread that follows the same steps as c$1, except that the a it builds receives the params map
 * along with the url. As there, the a is built and handed to c.access$4400 only when the h's f
 * field is false after com.inmobi.commons.core.configs.b.a().a has received it.
 */
package com.inmobi.rendering.clicks;

import com.inmobi.commons.core.configs.h;

import java.util.Map;

final class c$2 extends Thread {
    final c clickTracker;
    final String url;
    final Map params;
    final boolean followRedirects;
    c$2(c clickTracker,
                      String url, Map params){
        this.clickTracker = clickTracker;
        this.url = url;
        this.params = params;
        // The constructor takes no redirect argument, so every instance passes true to a.
        this.followRedirects = true;
    }

    @Override
    public final void run() {
        try {
            h config = new h();
            com.inmobi.commons.core.configs.b.a().a(config, null);
            if (!config.f) {
                a click = new a(this.url, this.params,
                        this.followRedirects,
                        c.j.a + 1);

                c.access$4400(clickTracker, click);
            }
        } catch(Exception e) {
            // As in c$1 and c$3, the exception is reported through com.inmobi.commons.core.d.c,
            // wrapped in a b.
            com.inmobi.commons.core.d.c.a().a(new com.inmobi.commons.core.d.b(e));
        }
    }
}
