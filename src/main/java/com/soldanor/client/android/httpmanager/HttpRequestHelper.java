package com.soldanor.client.android.httpmanager;

import android.util.Log;

import com.soldanor.client.android.httpmanager.cache.CacheRespInterceptor;
import com.soldanor.client.android.httpmanager.cache.NetworkCache;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpException;
import org.apache.http.HttpRequest;
import org.apache.http.HttpRequestInterceptor;
import org.apache.http.HttpStatus;
import org.apache.http.ProtocolVersion;
import org.apache.http.auth.AuthScope;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.HttpClient;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.entity.InputStreamEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicHttpResponse;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;

/**
 * An HttpRequestHelper instance manages HTTP request processing. Only one
 * method at a time should be used on a single instance.
 * 
 * 
 */

public class HttpRequestHelper {

    /**
     * One helper per request. The perform* methods store the token so that execute can schedule
     * retries from it.
     */
    private final ResponseHandler<?> m_responseHandler;
    private HttpRequestToken m_httpReqToken;
    private static String s_userAgent;

    private static final String CLASSTAG = HttpRequestHelper.class.getSimpleName();
    /**
     * Evaluated once when the class loads, so later changes to the log level do not affect this
     * class.
     */
    private static final boolean D = Log.isLoggable(CLASSTAG, Log.DEBUG);

    public static final String MIME_FORM_ENCODED = "application/x-www-form-urlencoded";
    public static final String MIME_TEXT_PLAIN = "text/plain";

    public static final int HTTP_INTERNAL_SERVER_ERROR = 500;
    private static final String CONTENT_TYPE = "Content-Type";

    /**
     * Both timeouts are in milliseconds: 30 seconds to connect and 60 seconds between socket
     * reads.
     */
    private static final int CONNECTION_TIMEOUT_MILLISECS = 30 * 1000;
    private static final int SOCKET_TIMEOUT_MILLISECS = 60 * 1000;

    private enum RequestType {
        POST_TYPE, GET_TYPE, PUT_TYPE
    };

    /**
     * Constructor that takes the responseHandler to process the response.
     * 
     * @param responseHandler
     *            Implementation of the ResponseHandler interface to process the
     *            response.
     */
    public HttpRequestHelper(ResponseHandler<?> responseHandler) {
        this.m_responseHandler = responseHandler;
    }

    /**
     * Set all outgoing HTTP request "user-agent"
     * 
     * @param userAgent
     */
    public static void setUserAgent(String userAgent) {
        HttpRequestHelper.s_userAgent = userAgent;
    }

    /**
     * Do HTTP Get call and process using the response handler passed in the
     * constructor.
     * 
     * @param httpReqToken
     * @param user
     *            The user to use for HTTP auth. If this is null, then basic
     *            authentication is not used.
     * @param pass
     *            The password for the user. This must be non-null both user and
     *            pwd are provided.
     */
    public void performGet(HttpRequestToken httpReqToken, String user, String pass, boolean allowCachedResponse, boolean allowExpired)
    {
        m_httpReqToken = httpReqToken;
        String url = httpReqToken.getUrl();
        Map<String, String> additionalHeaders = httpReqToken.getHeaders();

        performRequest(null, url, user, pass, additionalHeaders, null, RequestType.GET_TYPE, allowCachedResponse, allowExpired);
    }

    /**
     * Do raw HTTP Post call and process using the response handler passed in
     * the constructor.
     * 
     * @param httpReqToken
     * @param contentType
     *            The content type string for the post call.
     * @param user
     *            The user to use for HTTP auth. If this is null, then basic
     *            authentication is not used.
     * @param pass
     *            The password for the user. This must be non-null both user and
     *            pwd are provided.
     */
    public void performPost(HttpRequestToken httpReqToken, String contentType, String user, String pass) {
        m_httpReqToken = httpReqToken;
        String url = httpReqToken.getUrl();
        Map<String, String> additionalHeaders = httpReqToken.getHeaders();
        HttpEntity httpEntity = httpReqToken.getHttpEntity();

        performRequest(contentType, url, user, pass, additionalHeaders, httpEntity, RequestType.POST_TYPE, false, false);
    }

    /**
     * Do HTTP Post call and process using the response handler passed in the
     * constructor with the default form encoding content type.
     * 
     * @param httpReqToken
     * @param user
     *            The user to use for HTTP auth. If this is null, then basic
     *            authentication is not used.
     * @param pass
     *            The password for the user. This must be non-null both user and
     *            pwd are provided.
     */
    public void performPost(HttpRequestToken httpReqToken, String user, String pass) {
        m_httpReqToken = httpReqToken;
        String url = httpReqToken.getUrl();
        Map<String, String> additionalHeaders = httpReqToken.getHeaders();
        HttpEntity httpEntity = httpReqToken.getHttpEntity();

        // Uses form encoding as the default content type. A Content-Type entry in the token's
        // headers takes precedence over it.
        performRequest(MIME_FORM_ENCODED, url, user, pass, additionalHeaders, httpEntity, RequestType.POST_TYPE, false, false);
    }

    /**
     * Do HTTP Put call and process using the response handler passed in the
     * constructor.
     * 
     * @param httpReqToken
     * @param user
     *            The user to use for HTTP auth. If this is null, then basic
     *            authentication is not used.
     * @param pass
     *            The password for the user. This must be non-null both user and
     *            pwd are provided.
     */
    public void performPut(HttpRequestToken httpReqToken, String user, String pass) {
        m_httpReqToken = httpReqToken;
        String url = httpReqToken.getUrl();
        Map<String, String> additionalHeaders = httpReqToken.getHeaders();
        HttpEntity httpEntity = httpReqToken.getHttpEntity();

        performRequest(null, url, user, pass, additionalHeaders, httpEntity, RequestType.PUT_TYPE, false, false);
    }

    /**
     * Do HTTP request and process using the response handler passed in the
     * constructor.
     * 
     * @param contentType
     *            The content type string for the post call.
     * @param url
     * @param user
     *            The user to use for HTTP auth. If this is null, then basic
     *            authentication is not used.
     * @param pass
     *            The password for the user. This must be non-null both user and
     *            pwd are provided.
     * @param headers
     *            List of addtional headers to be added to the request.
     */
    private void performRequest(String contentType, String url, String user, String pass, final Map<String, String> headers, HttpEntity httpEntity,
            RequestType requestType, boolean allowCachedResponse, boolean allowExpired) {
        if (D) {
            Log.d(CLASSTAG, " making HTTP request to url - " + url);
        }

        // Only GET requests reach this point with allowCachedResponse set to true. POST and PUT
        // always pass false.
        if (allowCachedResponse) {
            try {
                NetworkCache networkCache = NetworkCache.getInstance();
                InputStream itemIS = networkCache.getItem(url, allowExpired);
                if (itemIS != null) {
                    // The cached stream is closed on every path once the handler is done with it.
                    try {
                        BasicHttpResponse cachedResp;
                        // A cache hit is reported as a synthetic HTTP/1.1 200 response. The response
                        // handler cannot tell it apart from a server reply.
                        cachedResp = new BasicHttpResponse(new ProtocolVersion("HTTP", 1, 1), HttpStatus.SC_OK, "SUCCESS");
                        InputStreamEntity entity = new InputStreamEntity(itemIS, itemIS.available());
                        cachedResp.setEntity(entity);

                        // If the handler throws on a cached response, the error is only logged. The
                        // method still returns without contacting the server.
                        try {
                            if (D) {
                                Log.d(CLASSTAG, "Using cached response for " + url);
                            }

                            // Fake the caller into believing this came from the
                            // server...
                            m_responseHandler.handleResponse(cachedResp);
                        } catch (Exception ex) {
                            Log.e(CLASSTAG, "Exception from handling cached response.", ex);
                        }

                        // A cache hit ends the request here. No client is created and no retry is
                        // scheduled.
                        return;
                    } finally {
                        try {
                            itemIS.close();
                        } catch (IOException ignored) {
                        }
                    }
                }
            } catch (IOException ex) {
                // A cache read failure does not fail the request. It falls through to a normal
                // network fetch.
                Log.e(CLASSTAG, "Cache exception.", ex);
            }
        }

        // A new client is created for every request and shut down in execute. No connections are
        // shared between requests.
        DefaultHttpClient client = new DefaultHttpClient();

        //if there is a user agent specified, let's use it
        if (s_userAgent != null) {
            // The user agent is static, so it applies to every request made after setUserAgent is
            // called.
            client.getParams().setParameter("http.useragent", s_userAgent);
        }

        //if there is a user and pass let's use basic auth
        if (user != null && pass != null) {
            if (D) {
                Log.d(CLASSTAG, " user and pass present, adding credentials to request");
            }

            // Credentials are sent only when both user and pass are non-null. AuthScope.ANY offers
            // them to any host and realm that challenges.
            client.getCredentialsProvider().setCredentials(AuthScope.ANY, new UsernamePasswordCredentials(user, pass));
        }

        // Caller headers are copied first. The content type below is added only if the caller did
        // not set Content-Type, so caller headers win.
        final Map<String, String> sendHeaders = new HashMap<String, String>();

        // First add the passed in headers (in case there isn't a contenttype)
        // since these are optional to step on them.
        if (headers != null && headers.size() > 0)
            sendHeaders.putAll(headers);

        // if this is a post or put call and there is a passed in contentype let's use it.
        if ((requestType == RequestType.POST_TYPE || requestType == RequestType.PUT_TYPE) && contentType != null) {
            // The key check is case-sensitive. A caller header named "content-type" is kept
            // alongside the default one rather than replacing it.
            if (!sendHeaders.containsKey(CONTENT_TYPE))
                sendHeaders.put(CONTENT_TYPE, contentType);
        }

        //if there are any additonal headers add them.
        if (sendHeaders.size() > 0) {
            // The interceptor runs for each request the client sends. It never replaces a header
            // that is already on the request.
            client.addRequestInterceptor(new HttpRequestInterceptor() {
                public void process(final HttpRequest request, final HttpContext context) throws HttpException, IOException {
                    for (String key : sendHeaders.keySet()) {
                        if (!request.containsHeader(key)) {
                            if (D) {
                                Log.d(CLASSTAG, " adding header: " + key + " | " + sendHeaders.get(key));
                            }

                            request.addHeader(key, sendHeaders.get(key));
                        }
                    }
                }
            });
        }

        //handle each request types
        if (requestType == RequestType.POST_TYPE) {
            if (D) {
                Log.d(CLASSTAG, " performRequest POST");
            }

            HttpPost method = new HttpPost(url);
            if (httpEntity != null) {
                method.setEntity(httpEntity);
            }

            execute(client, method);
        } else if (requestType == RequestType.GET_TYPE) {
            if (D) {
                Log.d(CLASSTAG, " performRequest GET");
            }

            // Only GET responses pass through the cache interceptor. POST and PUT responses are
            // never seen by it.
            client.addResponseInterceptor(new CacheRespInterceptor(url));
            HttpGet method = new HttpGet(url);
            execute(client, method);
        } else if (requestType == RequestType.PUT_TYPE) {
            if (D) {
                Log.d(CLASSTAG, " performRequest PUT");
            }

            HttpPut method = new HttpPut(url);
            if (httpEntity != null) {
                method.setEntity(httpEntity);
            }

            execute(client, method);
        }
    }

    /**
     * Executes the provided method on the provided client.
     * 
     * @param client
     *            HttpClient instance to use for request.
     * @param method
     *            Request HttpRequestBase instance.
     */
    private void execute(HttpClient client, HttpRequestBase method) {
        if (D) {
            Log.d(CLASSTAG, " execute invoked");
        }

        // Set Connection Timeout and Socket Timeout
        HttpParams httpParams = method.getParams();
        // Timeouts are set on the method's own parameters, so they apply to this request only.
        httpParams.setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, CONNECTION_TIMEOUT_MILLISECS);
        httpParams.setParameter(CoreConnectionPNames.SO_TIMEOUT, SOCKET_TIMEOUT_MILLISECS);

        HttpContext httpContext = new BasicHttpContext();

        // The response handler runs inside client.execute. The finally block shuts the connection
        // manager down only after the response has been handled.
        try {
            client.execute(method, m_responseHandler, httpContext);

            if (D) {
                Log.d(CLASSTAG, " request completed");
            }
        }
        catch (Exception e) {
            // Any failure, including an exception thrown by the response handler, is turned into a
            // synthetic 500 response below.
            Log.e(CLASSTAG, "Exception from HttpClient.execute.", e);

            // Create an artificial error message to pass to the caller...
            BasicHttpResponse errorResponse = new BasicHttpResponse(new ProtocolVersion("HTTP_ERROR", 1, 1), HTTP_INTERNAL_SERVER_ERROR, "ERROR");
            // The reason phrase is the exception message, which may be null.
            errorResponse.setReasonPhrase(e.getMessage());

            // The caller is told about the error even when a retry follows. One request can
            // therefore produce an error callback and a later success callback.
            try {
                m_responseHandler.handleResponse(errorResponse);
            } catch (Exception ex) {
                Log.e(CLASSTAG, "Exception with handling error response.", ex);
            }

            // Check for retry
            int interval = m_httpReqToken.nextRetry();
            if (interval != -1) {
                if (Log.isLoggable(CLASSTAG, Log.WARN)) {
                    Log.w(CLASSTAG, "Retrying in " + interval + " seconds...");
                }

                // Intervals are in seconds. Multiplying by 1000L keeps the result a long, so 5
                // becomes a 5000 ms delay. The re-queue succeeds because the current message has
                // already been removed from the queue while it is handled.
                HttpRequestManager.queueRequest(m_httpReqToken, interval * 1000L);
            }
        } finally {
            //release the connection
            client.getConnectionManager().shutdown();
        }
    }
}
