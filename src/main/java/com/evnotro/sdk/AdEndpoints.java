/*
 * Holds one Endpoint for each server call type. init picks base64-encoded default URLs by build
 * type and must run first, because each Endpoint constructor reads saved preferences. A server
 * response can replace any endpoint's URL through updateEndpoints. That override is saved under
 * the endpoint's key and restored the next time init builds the endpoints. Without an override, an
 * Endpoint uses its default list from the last entry down to the first as advance is called.
 */
package com.evnotro.sdk;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import java.net.URL;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

class AdEndpoints {
    static Endpoint bannerEndpoint, interstitialEndpoint, offerwallEndpoint, suggestedAppsEndpoint,
            installEndpoint, dauEndpoint;
    /**
     * Set only by init. Endpoint.loadSaved and save dereference it.
     */
    private static SharedPreferences prefs = null;
    private static String bannerEndpointName = "BANNERENDPOINT";
    private static String interstitialEndpointName = "INTERSTITIALENDPOINT";
    private static String offerwallEndpointName = "OFFERWALLENDPOINT";
    private static String suggestedAppsEndpointName = "SUGGESTEDAPPSENDPOINT";
    private static String installEndpointName = "INSTALLENDPOINT";
    private static String dauEndpointName = "DAUENDPOINT";

    static void init(Context context) {
        // This is the same preferences file Tracker opens, so endpoint overrides and the install
        // and DAU markers live together.
        prefs = context.getSharedPreferences("KDHJS8I472KD", Context.MODE_PRIVATE);

        // Each branch gives every endpoint one default URL. If none of the three build checks is
        // true, all endpoints stay null.
        if (SdkUtils.isDev()) {
            bannerEndpoint =
                    new Endpoint(bannerEndpointName, new String[] {"aHR0cDovLzE5Mi4xNjguMTYuMTM2OjgwODAvQmFubmVyUmVzcG9uc2VfVjIudHh0"});
            interstitialEndpoint =
                    new Endpoint(interstitialEndpointName, new String[] {"aHR0cDovLzE5Mi4xNjguMTYuMTM2OjgwODAvSW50ZXJzdGl0aWFsUmVzcG9uc2VfVjJURVNULnR4dA"});
            offerwallEndpoint =
                    new Endpoint(offerwallEndpointName, new String[] {"aHR0cDovLzE5Mi4xNjguMTYuMTM2OjgwODAvT2ZmZXJ3YWxsUmVzcG9uc2VfVjIudHh0"});
            suggestedAppsEndpoint =
                    new Endpoint(suggestedAppsEndpointName, new String[] {"aHR0cDovLzE5Mi4xNjguMTYuMTM2OjgwODAvU3VnZ2VzdGVkQXBwc1Jlc3BvbnNlLnR4dA"});
            installEndpoint =
                    new Endpoint(installEndpointName, new String[] {"aHR0cDovLzE5Mi4xNjguMTYuMTM2OjgwODAvSU5TVEFMTC50eHQ"});
            dauEndpoint =
                    new Endpoint(dauEndpointName, new String[] {"aHR0cDovLzE5Mi4xNjguMTYuMTM2OjgwODAvREFVLnR4dA"});
        } else if (SdkUtils.isQa()) {
            bannerEndpoint =
                    new Endpoint(bannerEndpointName, new String[] {"aHR0cDovL2Fkc2VydmVyLXRzdDEua2ltaWEuZXMvc2RrL21vYmlsZS9hZF91bml0L2Jhbm5lcg"});
            interstitialEndpoint =
                    new Endpoint(interstitialEndpointName, new String[] {"aHR0cDovL2Fkc2VydmVyLXRzdDEua2ltaWEuZXMvc2RrL21vYmlsZS9hZF91bml0L2ludGVyc3RpdGlhbA"});
            offerwallEndpoint =
                    new Endpoint(offerwallEndpointName, new String[] {"aHR0cDovL2Fkc2VydmVyLXRzdDEua2ltaWEuZXMvc2RrL21vYmlsZS9hZF91bml0L29mZmVyd2FsbA"});
            suggestedAppsEndpoint =
                    new Endpoint(suggestedAppsEndpointName, new String[] {"aHR0cDovL2Fkc2VydmVyLXRzdDEua2ltaWEuZXMvc2RrL21vYmlsZS9hZF91bml0L3N1Z2dlc3RlZF9hcHBz"});
            installEndpoint =
                    new Endpoint(installEndpointName, new String[] {"aHR0cDovL2Fkc2VydmVyLXRzdDEua2ltaWEuZXMvc2RrL21vYmlsZS9pbnN0YWxs"});
            dauEndpoint =
                    new Endpoint(dauEndpointName, new String[] {"aHR0cDovL2Fkc2VydmVyLXRzdDEua2ltaWEuZXMvc2RrL21vYmlsZS9kYXU"});
        } else if (SdkUtils.isShipping()) {
            bannerEndpoint =
                    new Endpoint(bannerEndpointName, new String[] {"aHR0cHM6Ly9sb3Bob3Bob3JhY2FjdHVzLmNvbS9zZGsvbW9iaWxlL2FkX3VuaXQvYmFubmVy"});
            interstitialEndpoint =
                    new Endpoint(interstitialEndpointName, new String[] {"aHR0cHM6Ly9sb3Bob3Bob3JhY2FjdHVzLmNvbS9zZGsvbW9iaWxlL2FkX3VuaXQvaW50ZXJzdGl0aWFs"});
            offerwallEndpoint =
                    new Endpoint(offerwallEndpointName, new String[] {"aHR0cHM6Ly9sb3Bob3Bob3JhY2FjdHVzLmNvbS9zZGsvbW9iaWxlL2FkX3VuaXQvb2ZmZXJ3YWxs"});
            suggestedAppsEndpoint =
                    new Endpoint(suggestedAppsEndpointName, new String[] {"aHR0cHM6Ly9sb3Bob3Bob3JhY2FjdHVzLmNvbS9zZGsvbW9iaWxlL2FkX3VuaXQvc3VnZ2VzdGVkX2FwcHM="});
            installEndpoint =
                    new Endpoint(installEndpointName, new String[] {"aHR0cHM6Ly9sb3Bob3Bob3JhY2FjdHVzLmNvbS9zZGsvbW9iaWxlL2luc3RhbGw="});
            dauEndpoint =
                    new Endpoint(dauEndpointName, new String[] {"aHR0cHM6Ly9sb3Bob3Bob3JhY2FjdHVzLmNvbS9zZGsvbW9iaWxlL2RhdQ=="});
        }
    }

    /**
     * Expects {"config":{"endpoints":[{"endpoint":"banner","url":"..."}]}}. A missing "config" or
     * "endpoints" changes nothing. Unknown names are logged and skipped. An entry missing a key
     * throws and ends the loop, while earlier entries stay applied.
     */
    static void updateEndpoints(JSONObject response) {
        try {
            if (response.has("config")) {
                JSONObject config = response.getJSONObject("config");

                if (!config.has("endpoints"))
                    return;

                JSONArray endpoints = config.getJSONArray("endpoints");
                for (int i = 0; i < endpoints.length(); i++) {
                    String endpoint = endpoints.getJSONObject(i).getString("endpoint");
                    String url = endpoints.getJSONObject(i).getString("url");

                    switch (endpoint) {
                        case "install":
                            installEndpoint.setOverrideUrl(url);
                            break;
                        case "dau":
                            dauEndpoint.setOverrideUrl(url);
                            break;
                        case "banner":
                            bannerEndpoint.setOverrideUrl(url);
                            break;
                        case "interstitial":
                            interstitialEndpoint.setOverrideUrl(url);
                            break;
                        case "offerwall":
                            offerwallEndpoint.setOverrideUrl(url);
                            break;
                        case "suggested_apps":
                            suggestedAppsEndpoint.setOverrideUrl(url);
                            break;
                        default:
                            Logger.error("Reconfig Error in endpoint: " + endpoint);
                    }
                }
            }
        } catch (Exception ex) {
            Logger.error("Endpoint reconfig error: " + ex.getMessage());
        }
    }

    /**
     * count is the number of default URLs. index counts down from count - 1 to 0. A non-null
     * overrideUrl takes priority over both.
     */
    static class Endpoint {
        private ArrayList<String> urls = null;
        private String overrideUrl;
        private int count = 0;
        private int index = 0;
        private String prefKey;

        Endpoint(String prefKey, String[] urls) {
            this.prefKey = prefKey;
            this.urls = new ArrayList<>();

            for (int i = 0; i < urls.length; i++) {
                // Decoded bytes become a String using the platform default charset.
                this.urls.add(new String(Base64.decode(urls[i], Base64.DEFAULT)));
            }

            this.count = this.urls.size();
            // reset puts index on the last default before loadSaved can put a saved override on
            // top.
            reset();
            loadSaved();
        }

        /**
         * Returns null if the chosen string is not a valid URL, for example an override of "not a
         * url".
         */
        private URL buildUrl() {
            URL url = null;
            try {
                if (overrideUrl != null) {
                    url = new URL(overrideUrl);
                } else {
                    url = new URL(urls.get(index));
                }
            } catch (Exception ex) {
                Logger.error("BAD ENDPOINT FORMAT: " + ex.getMessage());
            }

            return url;
        }

        /**
         * On a bad URL, reset drops the override in memory only and retries with the last default.
         * The saved value is not cleared, so loadSaved brings it back in a later process. The
         * result can still be null if the default is malformed.
         */
        public URL getUrl() {
            URL url = buildUrl();

            if (url == null) {
                reset();
                url = buildUrl();
            }

            return url;
        }

        /**
         * reset runs first so the index also returns to the last default, and the new override is
         * then written to preferences.
         */
        void setOverrideUrl(String url) {
            reset();
            overrideUrl = url;
            save();
        }

        /**
         * With one default URL, reset sets index to 0, so this is true whenever there is no
         * override.
         */
        Boolean isDefault() {
            return overrideUrl == null && index == 0;
        }

        /**
         * With three defaults, repeated calls move index 2, 1, 0 and then back to 2. With an
         * override, one call drops it in memory and returns to the last default.
         */
        void advance() {
            if (overrideUrl == null) {
                --index;
                if (index < 0)
                    reset();
            } else {
                reset();
            }
        }

        /**
         * Starts at the last default URL, so index 0 is the final fallback in the cycle.
         */
        void reset() {
            index = count - 1;
            overrideUrl = null;
        }

        void loadSaved() {
            String url = prefs.getString(prefKey, null);

            if (url != null) {
                setOverrideUrl(url);
            }
        }

        void save() {
            // commit writes synchronously on the calling thread.
            prefs.edit().putString(prefKey, overrideUrl).commit();
        }
    }
}
