package com.braleno.sdk.mobvista;

import android.content.Context;

import com.mobvista.msdk.MobVistaSDK;
import com.mobvista.msdk.out.MobVistaSDKFactory;

import java.util.Map;

public class MobVistaInitializer {

    /**
     * Argument order flips: getMVConfigurationMap takes id first, then key.
     */
    public static void init(Context context, String key, String id) {
        MobVistaSDK mvSDK = MobVistaSDKFactory.getMobVistaSDK();
        Map<String, String> map = mvSDK.getMVConfigurationMap(id, key);
        mvSDK.init(map, context);
    }
}
