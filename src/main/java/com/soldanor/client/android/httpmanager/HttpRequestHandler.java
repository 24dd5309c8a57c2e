package com.soldanor.client.android.httpmanager;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import org.apache.http.client.ResponseHandler;

/**
 * An HttpRequestHandler instance manages HTTP message processing.
 * 
 * 
 */
public final class HttpRequestHandler extends Handler {
    private static final String CLASS_TAG = HttpRequestHandler.class.getSimpleName();

    /**
     * Instantiates handler.
     * 
     * @param looper
     *            the Looper instance that manages Message processing.
     */
    public HttpRequestHandler(Looper looper) {
        super(looper);
    }

    /**
     * Receive HTTP request and processes.
     * 
     * @param msg
     *            the Message instance with request to process.
     */
    @Override
    public void handleMessage(Message msg) {
        // msg.obj is always an HttpRequestToken, because queueRequest is the only code that posts
        // to this handler.
        HttpRequestToken requestToken = (HttpRequestToken) msg.obj;

        if (Log.isLoggable(CLASS_TAG, Log.DEBUG)) {
            Log.d(CLASS_TAG, "new request: " + requestToken.toString());
        }

        // Cancellation is checked only here. A request that is already past this check runs to
        // completion even if it is canceled while its call is in flight.
        if (!requestToken.isCanceled()) {
            String url = requestToken.getUrl();

            //if there is a request let's process it
            if (url != null && url.length() != 0) {
                // A token with a null or empty URL is dropped here without any call to its
                // response handler.
                ResponseHandler<?> responseHandler = requestToken.getResponseHandler();
                HttpRequestHelper requestHelper = new HttpRequestHelper(responseHandler);

                if (requestToken.getHttpMethod() == HttpRequestToken.HttpMethod.PUT) {
                    requestHelper.performPut(requestToken, requestToken.getUserName(), requestToken.getUserPassword());
                } else if (requestToken.getHttpMethod() == HttpRequestToken.HttpMethod.POST) {
                    requestHelper.performPost(requestToken, requestToken.getUserName(), requestToken.getUserPassword());
                } else {
                    // SERVER_ONLY leaves both flags false, so the cache is skipped. allowExpired
                    // has no effect unless allowCachedResponse is true.
                    boolean allowCachedResponse = false;
                    boolean allowExpired = false;
                    HttpRequestToken.ResponseType rt = requestToken.getResponseType();
                    // Throws NullPointerException if a GET token was built with a null response
                    // type.
                    if (rt.equals(HttpRequestToken.ResponseType.ANY)) {
                        allowCachedResponse = true;
                        allowExpired = true;
                    } else if (rt.equals(HttpRequestToken.ResponseType.NON_EXPIRED_CACHE_OR_SERVER)) {
                        allowCachedResponse = true;
                        allowExpired = false;
                    }

                    requestHelper.performGet(requestToken, requestToken.getUserName(), requestToken.getUserPassword(), allowCachedResponse,
                            allowExpired);
                }
            }
        }
    }
}
