package com.evnotro.sdk;

import android.content.Context;

import org.json.JSONObject;

/**
 * The SDK's settings: the app facts gathered at Init, the request bodies built from them and the
 * config block the server sends back with its replies.
 */
class AdConfig {
    /**
     * Set by the initializer; until then Init counts as unfinished and ad downloads wait.
     */
    static AdConfig instance = null;

    /**
     * Created once, at class load. build() reads instance when it is called, so payloads are
     * filled only after Init.
     */
    static final Initializer initializer = new Initializer();
    static final Payload bannerPayload = new Payload("banner");
    static final Payload interstitialPayload = new Payload("interstitial");
    static final Payload offerwallPayload = new Payload("offerwall");
    static final Payload suggestedAppsPayload = new Payload("suggested_apps");
    static final Payload installPayload = new Payload("install");
    static final Payload dauPayload = new Payload("dau");

    private String packageName;
    /**
     * Starts empty and is never set to null: applyConfig only assigns a non-null block.
     */
    private JSONObject config = new JSONObject();

    private AdConfig(String packageName) {
        this.packageName = packageName;
    }

    /**
     * A reply's config block, when it carries one, replaces the one in force; a reply without one
     * leaves it as it was.
     */
    static void applyConfig(JSONObject reply) {
        JSONObject config = reply.optJSONObject("config");

        if (config != null) {
            // instance must exist before a reply is applied; if it is still null, this throws.
            instance.config = config;
            Logger.debug("Config applied: " + config.toString());
        }
    }

    static class Initializer {
        void initialize(Context context, String alternativeUrl) {
            // Each initialize makes a new instance, dropping any config applied so far.
            instance = new AdConfig(context.getPackageName());
        }
    }

    /**
     * One request body: the kind of request, the app key, the app and the device's screen.
     */
    static class Payload {
        private String type;

        Payload(String type) {
            this.type = type;
        }

        JSONObject build() {
            JSONObject json = new JSONObject();

            // Any failure is logged, for example a null instance before Init, and the body goes
            // out with only the fields put so far.
            try {
                json.put("type", type);
                json.put("app_key", AdsManager.ApiKey);
                json.put("package", instance.packageName);
                json.put("build", SdkUtils.getBuildType());
                json.put("screen_size", SdkUtils.getScreenSize());
                json.put("orientation", SdkUtils.getOrientationName());
            } catch (Exception ex) {
                Logger.error("Payload " + type + ": " + ex.getMessage());
            }

            return json;
        }
    }
}
