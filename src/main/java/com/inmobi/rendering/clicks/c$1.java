/*
 * Thread that passes a fresh h to com.inmobi.commons.core.configs.b.a().a with a null second
 * argument. Only if that h's f field is then false does it build an a from url, followRedirects, a
 * false third argument and c.j.a plus one, and pass it to c.access$4400 with clickTracker.
 */
package com.inmobi.rendering.clicks;

import com.inmobi.commons.core.configs.h;

public final class c$1 extends Thread {
    final c clickTracker;
    final String url;
    final boolean followRedirects;

    public c$1(c clickTracker, String url, boolean followRedirects){
        this.clickTracker = clickTracker;
        this.url = url;
        this.followRedirects = followRedirects;
    }


    @Override
    public final void run() {
        try {
            h config = new h();
            com.inmobi.commons.core.configs.b.a().a(config, null);
            if (!config.f) {
                a click = new a(this.url,
                        this.followRedirects, false,
                        c.j.a + 1);

                // Hands the built click to c for sending. Any exception here is caught below and
                // reported.
                c.access$4400(clickTracker, click);
            }
        } catch(Exception e) {
            com.inmobi.commons.core.d.c.a().a(new com.inmobi.commons.core.d.b(e));
        }
    }
}
