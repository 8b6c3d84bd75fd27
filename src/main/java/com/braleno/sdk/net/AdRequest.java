/*
 * Requests an ad of one format: the body is the JSON that InitRequestBuilder builds for that
 * format, and HttpRequestTask posts it and parses the reply into AdResponse.
 */
package com.braleno.sdk.net;

import com.braleno.sdk.models.AdFormat;
import com.braleno.sdk.models.AdResponse;
import com.braleno.sdk.parsing.TypeReference;

public class AdRequest extends HttpRequestTask<AdResponse> {
    private AdFormat adMode;

    public AdRequest(AdFormat adMode) {
        this(adMode, null);
        this.adMode = adMode;
    }

    public AdRequest(AdFormat adMode, RequestCallback<AdResponse> callback) {
        super((Class<AdResponse>) new TypeReference<AdResponse>() {
        }.getType(), callback);
        this.adMode = adMode;
    }

    @Override
    protected String getRequestBody() {
        // Built only when the task asks for its body, which happens on the task's background
        // thread.
        return InitRequestBuilder.buildAdRequest(adMode);
    }
}
