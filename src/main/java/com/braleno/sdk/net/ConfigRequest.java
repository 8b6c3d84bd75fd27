/*
 * Fetches the app settings: the body carries only the app key from InitRequestBuilder, and
 * HttpRequestTask parses the reply into AppSettings.
 */
package com.braleno.sdk.net;

import com.braleno.sdk.models.AppSettings;
import com.braleno.sdk.parsing.TypeReference;

public class ConfigRequest extends HttpRequestTask<AppSettings> {
    public ConfigRequest() {
        super((Class) new TypeReference<AppSettings>() {
        }.getType());
    }

    @Override
    public void setCallback(RequestCallback<AppSettings> callback) {
        super.setCallback(callback);
    }

    @Override
    protected String getRequestBody() {
        // Returns null when no app ID has been set yet.
        return InitRequestBuilder.buildInitRequest();
    }
}
