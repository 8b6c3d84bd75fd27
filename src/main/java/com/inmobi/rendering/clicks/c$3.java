/*
 * Thread with the same steps as c$1: after a fresh h goes to
 * com.inmobi.commons.core.configs.b.a().a, it builds an a only if f is false and hands it to
 * c.access$4400. It differs from c$1 only in passing true as the third argument to a.
 */
package com.inmobi.rendering.clicks;

import com.inmobi.commons.core.configs.h;

public final class c$3 extends Thread {
    final c clickTracker;
    final String url;
    final boolean followRedirects;
    public c$3(c clickTracker, String url, boolean followRedirects){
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
                a click = new a(this.url, this.followRedirects,
                        true, c.j.a + 1);

                // Failures are caught below and reported.
                c.access$4400(clickTracker, click);
            }
        } catch (Exception e) {
            com.inmobi.commons.core.d.c.a().a(new com.inmobi.commons.core.d.b(e));
        }
    }
}
