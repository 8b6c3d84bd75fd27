/*
 * Runs one HTTP POST per task on AsyncTask's background thread and hands the parsed reply or the
 * error to a RequestCallback. onPreExecute cancels the task when no network is connected, and
 * AsyncTask then routes to onCancelled, which reports onCancelled(true). Otherwise doInBackground
 * posts the body from getRequestBody, which subclasses override, retrying once on connect or
 * timeout errors, and wraps the parsed object or the exception in a TaskResult. onPostExecute
 * passes that to deliverResult, which calls onSuccess or onError. The callback field is guarded by
 * the instance lock, so it can be swapped while the request runs.
 */
package com.braleno.sdk.net;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;

import com.braleno.sdk.AMSDK;
import com.braleno.sdk.parsing.JsonParser;
import com.braleno.sdk.utils.Logger;
import com.braleno.sdk.utils.MainThread;

import java.io.IOException;
import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.URL;

/**
 * Posts the body from getRequestBody to the URL given to execute and parses the reply into
 * responseClass.
 */
public class HttpRequestTask<T> extends AsyncTask<String, Void, HttpRequestTask.TaskResult<T>> {
    private RequestCallback<T> callback;
    private static final String TAG = HttpRequestTask.class.getSimpleName();
    private final Class<T> responseClass;
    /**
     * Set only when the task cancels itself for lack of a connection, and passed to onCancelled so
     * the caller can tell that case from a cancel made elsewhere.
     */
    private volatile boolean noConnection = false;
    /**
     * Null from the two shorter constructors; subclasses that override getRequestBody never read
     * it.
     */
    private final String requestBody;

    public HttpRequestTask(Class<T> responseClass, String requestBody, RequestCallback<T> callback) {
        this.responseClass = responseClass;
        this.requestBody = requestBody;
        setCallback(callback);
    }

    public HttpRequestTask(Class<T> responseClass) {
        this(responseClass, null, null);
    }

    public HttpRequestTask(Class<T> responseClass, RequestCallback<T> callback) {
        this(responseClass, null, callback);
    }

    public synchronized void setCallback(RequestCallback<T> callback) {
        this.callback = callback;
    }

    public synchronized RequestCallback<T> getCallback() {
        return callback;
    }

    @Override
    protected final void onPreExecute() {
        final NetworkInfo networkInfo = getActiveNetworkInfo();
        if (networkInfo == null || !networkInfo.isConnected()) {
            noConnection = true;
            // Cancelling before the background work starts makes AsyncTask call onCancelled
            // instead of onPostExecute; the isCancelled check in doInBackground covers a run that
            // starts anyway.
            cancel(true);
        }
    }

    @Override
    protected final TaskResult<T> doInBackground(String... urls) {
        // Only the first URL is used. A missing URL yields null, which deliverResult ignores, so
        // no callback fires.
        if (isCancelled() || urls == null || urls.length <= 0) return null;
        String url = urls[0];

        // Up to two attempts; only connection errors are retried
        for (int i = 0; i < 2; i++) {
            String response;
            try {
                Logger.debug(TAG, "Making request to " + url);
                response = HttpClient.post(new URL(url), getRequestBody());

                // For Void the reply is not parsed and a placeholder object stands for success;
                // deliverResult makes no callback for Void.
                if (responseClass.equals(Void.class)) {
                    return new TaskResult<T>((T) new Object());
                } else {
                    // A null parse result is turned into an IOException. That exception is caught
                    // by the generic catch below, not the retry catch, so it is not retried.
                    final T result = JsonParser.parse(responseClass.getName(), response);
                    if (result == null) {
                        throw new IOException("No response received.");
                    }
                    return new TaskResult<T>(result);
                }
            } catch (ConnectException | SocketTimeoutException e) {
                Logger.error(TAG, "Error connecting with server: " + e.getClass().getSimpleName());
                // Example: a first ConnectException (i = 0) sleeps 200 ms and loops again; a
                // second one (i = 1) is returned as the error.
                if (i < 1) {
                    try {
                        Thread.sleep(200);
                    } catch (InterruptedException ignored) {
                    }
                } else {
                    return new TaskResult<T>(e);
                }
            } catch (Exception e) {
                // Any other failure, such as a malformed URL or a parse error, ends the task on
                // the first attempt.
                return new TaskResult<T>(e);
            }
        }
        return null;
    }

    protected final void deliverResult(final TaskResult<T> taskResult) {
        // Void tasks are fire-and-forget: no callback is made for them, even when the request
        // fails.
        if (!responseClass.equals(Void.class)) {
            // Read once through the synchronized getter, so a concurrent setCallback cannot swap
            // the callback between the null check and the call.
            final RequestCallback<T> callback = getCallback();
            if (taskResult != null && callback != null) {
                if (taskResult.error != null) {
                    callback.onError(taskResult.error);
                } else if (taskResult.result != null) {
                    callback.onSuccess(taskResult.result);
                }
            }
        }
    }

    protected final void deliverCancelled(final TaskResult taskResult) {
        final RequestCallback<T> callback = getCallback();
        if (callback != null) {
            MainThread.post(new Runnable() {
                @Override
                public void run() {
                    // True only when onPreExecute cancelled for lack of a connection; a cancel
                    // from elsewhere passes false.
                    callback.onCancelled(noConnection);
                }
            });
        }
    }

    /**
     * Returns information about the currently active default data network.
     *
     * @return active network info or {@code null} if no network is available
     */
    public static NetworkInfo getActiveNetworkInfo() {
        final Context context = AMSDK.getContext();
        // Without an SDK context no network info is returned, so onPreExecute treats the device as
        // offline and cancels.
        if (context == null) {
            return null;
        }
        final ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return manager == null ? null : manager.getActiveNetworkInfo();
    }

    /**
     * Subclasses override this to supply the request body.
     */
    protected String getRequestBody() {
        return requestBody;
    }

    @Override
    protected void onCancelled(TaskResult taskResult) {
        deliverCancelled(taskResult);
    }

    @Override
    protected void onPostExecute(TaskResult<T> tTaskResult) {
        deliverResult(tTaskResult);
    }

    static class TaskResult<T> {
        public T result;
        public Exception error;

        public TaskResult(T result) {
            this.result = result;
        }

        public TaskResult(Exception error) {
            this.error = error;
        }
    }
}
