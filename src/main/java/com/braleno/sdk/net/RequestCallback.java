/*
 * Receives the outcome of an HttpRequestTask: parsed data, an error, or a cancellation.
 */
package com.braleno.sdk.net;

public interface RequestCallback<T> {
    void onSuccess(T data);

    void onError(Exception ex);

    void onCancelled(boolean noConnection);
}
