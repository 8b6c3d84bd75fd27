package com.braleno.sdk.inmobi;

import android.content.Context;

import com.inmobi.sdk.InMobiSdk;

public class InMobiInitializer {

    /**
     * Forwards llid unchanged to InMobiSdk.init.
     */
    public static void init(Context context, String llid) {
        InMobiSdk.init(context, llid);
    }
}
