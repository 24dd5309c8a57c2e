package com.soldanor.client.android.httpmanager;

import android.net.Uri;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.message.BasicNameValuePair;

/**
 * A class that manages HTTP requests.
 * 
 * 
 */
public final class HttpRequestManager {
    private static final String CLASS_TAG = HttpRequestManager.class.getSimpleName();

    /**
     * All requests run one at a time, in queue order, on this single background thread.
     */
    private final HandlerThread m_handlerThread;
    private final Handler m_handler;
    /**
     * Created when the class is initialised. The thread is started then and is never stopped.
     */
    private static final HttpRequestManager ME = new HttpRequestManager();

    /**
     * Instantiates manager. It is used internally only.
     */

    private HttpRequestManager() {
        // The thread is named after this class.
        m_handlerThread = new HandlerThread(CLASS_TAG);
        m_handlerThread.start();

        // getLooper blocks until the thread has prepared its looper, so the handler is never built
        // on a null looper.
        m_handler = new HttpRequestHandler(m_handlerThread.getLooper());
    }

    /**
     * Main entry point to process HTTP GET requests.
     * 
     * @param url
     *            - URL to use in the request.
     * @param headers
     *            - Additional key value headers for the request.
     * @param responseHandler
     *            - Response handler for processing the request. If set to null
     *            the BasicResponseHandler will be used.
     * @param responseType
     *            - Response type that will determine where the
     *            responseHandler's result will come from.
     * @param retryIntervals
     *            - Collection of retry intervals (in seconds). Set to null to
     *            disable retries.
     * @return HttpRequestToken instance for the request if queued, null if
     *         not.
     */
    public static HttpRequestToken get(String url, Map<String, String> headers, ResponseHandler<?> responseHandler, HttpRequestToken.ResponseType responseType,
            int[] retryIntervals) {
        //create the token
        HttpRequestToken requestToken = new HttpRequestToken(HttpRequestToken.HttpMethod.GET, url, headers, null, responseHandler, responseType);
        // A null retry policy disables retries.
        requestToken.setRetryPolicy(retryIntervals);

        return queueRequest(requestToken, 0);
    }

    /**
     * Main entry point to process HTTP Basic Auth GET requests.
     * 
     * @param url
     *            - URL to use in the request.
     * @param userName
     *            - The HTTP user name for the request.
     * @param userPassword
     *            - The HTTP user password for the request.
     * @param headers
     *            - Additional key value headers for the request.
     * @param responseHandler
     *            - Response handler for processing the request. If set to null
     *            the BasicResponseHandler will be used.
     * @param responseType
     *            - Response type that will determine where the
     *            responseHandler's result will come from.
     * @param retryIntervals
     *            - Collection of retry intervals (in seconds). Set to null to
     *            disable retries.
     * @return HttpRequestToken instance for the request if queued, null if
     *         not.
     */
    public static HttpRequestToken get(String url, String userName, String userPassword, Map<String, String> headers, ResponseHandler<?> responseHandler,
            HttpRequestToken.ResponseType responseType, int[] retryIntervals) {
        //create the token
        HttpRequestToken requestToken = new HttpRequestToken(HttpRequestToken.HttpMethod.GET, url, headers, null, responseHandler, responseType);
        // Credentials must be set before queueRequest is called. They are part of hashCode, which
        // keys the queued message and the lookup in cancel.
        requestToken.setUserName(userName);
        requestToken.setUserPassword(userPassword);
        requestToken.setRetryPolicy(retryIntervals);

        return queueRequest(requestToken, 0);
    }

    /**
     * Main entry point to process HTTP Basic Auth POST requests.
     * 
     * @param url
     *            - URL to use in the request.
     * @param userName
     *            - The HTTP user name for the request.
     * @param userPassword
     *            - The HTTP user and password for the request.
     * @param headers
     *            - Additional key value headers for the request.
     * @param body
     *            - The body of the HTTP request.
     * @param responseHandler
     *            - Response handler for processing the request. If set to null
     *            the BasicResponseHandler will be used.
     * @param retryIntervals
     *            - Collection of retry intervals (in seconds). Set to null to
     *            disable retries.
     * @return HttpRequestToken instance for the request if queued, null if
     *         not.
     */
    public static HttpRequestToken post(String url, String userName, String userPassword, Map<String, String> headers, byte[] body,
            ResponseHandler<?> responseHandler, int[] retryIntervals) {
        //create the token
        HttpEntity httpEntity = new ByteArrayEntity(body);
        // Raw-body POSTs never use the cache. The handler still sends them with the form-encoded
        // content type unless the caller's headers set Content-Type.
        HttpRequestToken requestToken = new HttpRequestToken(HttpRequestToken.HttpMethod.POST, url, headers, httpEntity, responseHandler,
                HttpRequestToken.ResponseType.SERVER_ONLY);
        requestToken.setUserName(userName);
        requestToken.setUserPassword(userPassword);
        requestToken.setRetryPolicy(retryIntervals);

        return queueRequest(requestToken, 0);
    }

    /**
     * Main entry point to process HTTP Post requests.
     * 
     * @param url
     *            - URL to use in the request.
     * @param postParams
     *            - Map of key value pairs to be sent in the body of the HTTP
     *            request.
     * @param headers
     *            - Additional key value headers for the request.
     * @param responseHandler
     *            - Response handler for processing the request. If set to null
     *            the BasicResponseHandler will be used.
     * @param retryIntervals
     *            - Collection of retry intervals (in seconds). Set to null to
     *            disable retries.
     * @return HttpRequestToken instance for the request if queued, null if
     *         not.
     */
    public static HttpRequestToken post(String url, Map<String, String> postParams, Map<String, String> headers, ResponseHandler<?> responseHandler,
            int[] retryIntervals) {
        //if there were params passed in let's add them.
        if (postParams != null && postParams.size() > 0) {
            // Each map entry becomes one form field. Field order follows the map's iteration
            // order.
            List<NameValuePair> nvps = new ArrayList<NameValuePair>();
            for (String key : postParams.keySet()) {
                if (Log.isLoggable(CLASS_TAG, Log.DEBUG))
                    Log.d(CLASS_TAG, " adding param: " + key + " | " + postParams.get(key));

                //create the pair object and add to list
                nvps.add(new BasicNameValuePair(key, postParams.get(key)));
            }

            //make sure we have params to send
            if (nvps != null && !nvps.isEmpty()) {
                // If the UTF-8 encoding is unsupported, this falls through to return null and
                // nothing is queued.
                try {
                    //make sure to encode it as "form data"
                    HttpEntity httpEntity = new UrlEncodedFormEntity(nvps, "UTF-8");

                    //create the token
                    HttpRequestToken requestToken = new HttpRequestToken(HttpRequestToken.HttpMethod.POST, url, headers, httpEntity, responseHandler,
                            HttpRequestToken.ResponseType.SERVER_ONLY);
                    requestToken.setRetryPolicy(retryIntervals);

                    //queue the request
                    return queueRequest(requestToken, 0);
                } catch (UnsupportedEncodingException e) {
                    android.util.Log.e(CLASS_TAG, "post exception", e);
                }
            }
        }

        // A null or empty postParams map sends nothing and returns null.
        return null;
    }

    /**
     * Main entry point to process HTTP PUT requests.
     * 
     * @param url
     *            - URL to use in the request.
     * @param headers
     *            - Additional key value headers for the request.
     * @param body
     *            - The body of the HTTP request.
     * @param responseHandler
     *            - Response handler for processing the request. If set to null
     *            the BasicResponseHandler will be used.
     * @param retryIntervals
     *            - Collection of retry intervals (in seconds). Set to null to
     *            disable retries.
     * @return HttpRequestToken instance for the request if queued, null if
     *         not.
     */
    public static HttpRequestToken put(String url, Map<String, String> headers, byte[] body, ResponseHandler<?> responseHandler, int[] retryIntervals) {
        //create the token
        HttpEntity httpEntity = new ByteArrayEntity(body);
        // PUT requests always skip the cache and pass no default content type.
        HttpRequestToken requestToken = new HttpRequestToken(HttpRequestToken.HttpMethod.PUT, url, headers, httpEntity, responseHandler,
                HttpRequestToken.ResponseType.SERVER_ONLY);
        requestToken.setRetryPolicy(retryIntervals);

        return queueRequest(requestToken, 0);
    }

    /**
     * Main entry point to process HTTP PUT requests.
     * 
     * @param url
     *            - URL to use in the request.
     * @param userName
     *            - The HTTP user name for the request.
     * @param userPassword
     *            - The HTTP user password for the request.
     * @param headers
     *            - Additional key value headers for the request.
     * @param body
     *            - The body of the HTTP request.
     * @param responseHandler
     *            - Response handler for processing the request. If set to null
     *            the BasicResponseHandler will be used.
     * @param retryIntervals
     *            - Collection of retry intervals (in seconds). Set to null to
     *            disable retries.
     * @return HttpRequestToken instance for the request if queued, null if
     *         not.
     */
    public static HttpRequestToken put(String url, String userName, String userPassword, Map<String, String> headers, byte[] body,
            ResponseHandler<?> responseHandler, int[] retryIntervals) {
        //create the token
        HttpEntity httpEntity = new ByteArrayEntity(body);
        HttpRequestToken requestToken = new HttpRequestToken(HttpRequestToken.HttpMethod.PUT, url, headers, httpEntity, responseHandler,
                HttpRequestToken.ResponseType.SERVER_ONLY);
        requestToken.setUserName(userName);
        requestToken.setUserPassword(userPassword);
        requestToken.setRetryPolicy(retryIntervals);

        return queueRequest(requestToken, 0);
    }

    /**
     * Cancels the request if it hasn't been processed already.
     * 
     * @param requestToken
     *            - Request to cancel.
     */
    public static void cancel(HttpRequestToken requestToken) {
        // The flag is set first so that a message already delivered is skipped by the handler's
        // cancel check. A pending or delayed retry message is removed outright.
        requestToken.canceled();

        //remove the request from the handler if it hasn't been processed yet
        ME.m_handler.removeMessages(requestToken.hashCode(), requestToken);
    }

    /**
     * Build HTTP URL for method GET.
     * 
     * @param uri
     *            - The start of the HTTP url without paths and without
     *            parameters.
     * @param segments
     *            - List of path segments that will be added to 'uri'.
     * @param parameters
     *            - List of parameters (key value pairs) that will be added to
     *            'uri'.
     * @return the complete URL.
     */
    public static String buildUri(Uri uri, String[] segments, Map<String, String> parameters) {
        // The original uri is left unchanged. Segments and query parameters are encoded by
        // Uri.Builder as they are appended.
        Uri.Builder builder = uri.buildUpon();
        if (segments != null) {
            for (String segment : segments) {
                builder.appendPath(segment);
            }
        }

        if (parameters != null) {
            // Parameters are appended in the map's iteration order. A null map or null segments
            // array adds nothing.
            for (String key : parameters.keySet()) {
                String value = parameters.get(key);

                builder.appendQueryParameter(key, value);
            }
        }

        return builder.build().toString();
    }

    /**
     * Add a new request to the queue.
     * 
     * @param requestToken
     *            - Request to queue.
     * @param delay
     *            - Time in milliseconds to delay before delivering the request.
     * @return HttpRequestToken instance for the request if queued, null if
     *         not.
     */
    public static HttpRequestToken queueRequest(HttpRequestToken requestToken, long delay) {
        //make sure we are not duplicating requests
        HttpRequestToken result = null;
        // The hash code is the message's "what" value. cancel uses the same value to find and
        // remove the message.
        int hashCode = requestToken.hashCode();
        // A pending message with the same hash code blocks this one and null is returned. Distinct
        // tokens usually differ in hash code because it includes identity-hashed fields.
        if (!ME.m_handler.hasMessages(hashCode)) {
            //create the new http request message and add it to the queue
            Message msg = ME.m_handler.obtainMessage(requestToken.hashCode(), requestToken);
            // Returns false if the looper is quitting, in which case null is returned. A delay of
            // 0 delivers the message as soon as possible.
            if (ME.m_handler.sendMessageDelayed(msg, delay))
                result = requestToken;
        } else {
            Log.i(CLASS_TAG, "Skipping already queued HTTP request: " + requestToken.toString());
        }

        return result;
    }
}
