/*
 * Starts the InMobi SDK with the given context and account id.
 */
package com.braleno.sdk.inmobi;

import android.content.Context;

import com.inmobi.sdk.InMobiSdk;

public class InMobiInitializer {

    /**
     * Forwards accountId unchanged to InMobiSdk.init.
     */
    public static void init(Context context, String accountId) {
        InMobiSdk.init(context, accountId);
    }
}
