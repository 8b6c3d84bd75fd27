/*
 * Stand-in for the InMobi SDK (com.inmobi.sdk.InMobiSdk): the members the braleno initializer
 * calls.
 */
package com.inmobi.sdk;

import android.content.Context;

public final class InMobiSdk {
    private static String accountId;

    private InMobiSdk() {
    }

    public static void init(Context context, String accountId) {
        InMobiSdk.accountId = accountId;
    }
}
