package com.soldanor.client.android.httpmanager;

import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import org.apache.http.HttpEntity;
import org.apache.http.client.ResponseHandler;
import org.apache.http.impl.client.BasicResponseHandler;

/**
 * Class that represents an HTTP request in the system.
 * 
 * 
 */
public class HttpRequestToken {
    /**
     * Enum used to determine which HTTP method will be used in the request.
     * 
     * 
     */
    public enum HttpMethod {
        GET, POST, PUT;
    }

    /**
     * Enum used to determine where the response type will come from.
     * 
     * 
     */
    public enum ResponseType {
        /**
         * Response gets returned from the server only.
         */
        SERVER_ONLY,
        /**
         * Responses gets returned from the cache if the cache isn't expired. If
         * the cache is expired, requests a fresh response from the server.
         */
        NON_EXPIRED_CACHE_OR_SERVER,
        /**
         * Responses gets returned from the cache, even if expired. If a cached
         * response is not available, requests a fresh response from the
         * server.
         */
        ANY
    };

    private final String m_url;
    private final Map<String, String> m_headers;
    private final HttpMethod m_httpMethod;
    private final HttpEntity m_httpEntity;
    private final ResponseHandler<?> m_responseHandler;
    private final ResponseType m_responseType;
    /**
     * Atomic because cancel may run on any thread while the handler thread reads the flag.
     */
    private final AtomicBoolean m_canceled = new AtomicBoolean(false);
    private String m_userName;
    private String m_userPassword;
    /**
     * The intervals are in seconds. Null means no retries.
     */
    private int[] m_retryPolicy;
    /**
     * Counts entries already used by nextRetry. It is excluded from hashCode, so a retried token
     * keeps the same message key.
     */
    private int m_retryCounter;

    /**
     * Instantiates token.
     * 
     * @param httpMethod
     *            - HTTP method to use in the request.
     * @param url
     *            - URL to use in the request.
     * @param headers
     *            - Additional key value headers for the request.
     * @param httpEntity
     *            - The body of the HTTP request.
     * @param responseHandler
     *            - Response handler for processing the request. If set to null
     *            the BasicResponseHandler will be used.
     * @param responseType
     *            - Response type that will determine where the
     *            responseHandler's result will come from.
     */
    public HttpRequestToken(HttpMethod httpMethod, String url, Map<String, String> headers, HttpEntity httpEntity, ResponseHandler<?> responseHandler,
            ResponseType responseType) {
        this.m_httpMethod = httpMethod;
        this.m_url = url;
        this.m_headers = headers;
        this.m_httpEntity = httpEntity;
        // A null handler is replaced here, so getResponseHandler never returns null.
        if (responseHandler == null) {
            this.m_responseHandler = new BasicResponseHandler();
        } else {
            this.m_responseHandler = responseHandler;
        }
        this.m_responseType = responseType;
    }

    /**
     * Returns the HTTP method specified in the HTTP request.
     * 
     * @return HTTP method.
     */
    public HttpMethod getHttpMethod() {
        return m_httpMethod;
    }

    /**
     * Returns the HTTP entity specified in the HTTP request.
     * 
     * @return HTTP entity.
     */
    public HttpEntity getHttpEntity() {
        return m_httpEntity;
    }

    /**
     * Returns the URL specified in the HTTP request.
     * 
     * @return HTTP request URL.
     */
    public String getUrl() {
        return m_url;
    }

    /**
     * Returns the additional headers (key value headers) specified in the HTTP
     * request.
     * 
     * @return Additional HTTP headers.
     */
    public Map<String, String> getHeaders() {
        return m_headers;
    }

    /**
     * Returns the response handler specified for processing the HTTP request.
     * 
     * @return HTTP response handler.
     */
    public ResponseHandler<?> getResponseHandler() {
        return m_responseHandler;
    }

    /**
     * Indicates if the HTTP request has been canceled.
     * 
     * @return Canceled flag.
     */
    public boolean isCanceled() {
        return m_canceled.get();
    }

    /**
     * Set the HTTP request as canceled.
     */
    public void canceled() {
        m_canceled.set(true);
    }

    /**
     * Returns the response type for the HTTP request.
     * 
     * @return Response type.
     */
    public ResponseType getResponseType() {
        return m_responseType;
    }

    /**
     * Returns a string representation of the object.
     * 
     * @return String representation of the object.
     */
    @Override
    public String toString() {
        // Shows only whether a body is present, never its content. Credentials are left out.
        return "HttpRequestToken url: " + m_url + " httpEntity exist: " + (m_httpEntity != null) + " canceled: " + isCanceled();
    }

    /**
     * Returns the HTTP user name specified in the HTTP request.
     * 
     * @return HTTP user name.
     */
    public String getUserName() {
        return m_userName;
    }

    /**
     * Sets the HTTP user name in the HTTP request.
     * 
     * @param userName
     */
    public void setUserName(String userName) {
        // Changes hashCode. Set it only before the token is queued, or cancel will miss the
        // pending message.
        m_userName = userName;
    }

    /**
     * Returns the HTTP user password specified in the HTTP request.
     * 
     * @return HTTP user password.
     */
    public String getUserPassword() {
        return m_userPassword;
    }

    /**
     * Sets the HTTP user password in the HTTP request.
     * 
     * @param userPassword
     */
    public void setUserPassword(String userPassword) {
        m_userPassword = userPassword;
    }

    /**
     * Gets the retry policy (defined in seconds) for the request.
     * 
     * @return the collection of retry intervals. Null is returned if retries
     *         are disabled for the request.
     */
    public int[] getRetryPolicy() {
        return m_retryPolicy;
    }

    /**
     * Sets the retry policy (defined in seconds) for the request.
     * 
     * @param retryIntervals
     *            - Collection of retry intervals(in seconds). Set to null to
     *            disable retries.
     */
    public void setRetryPolicy(int[] retryIntervals) {
        // Changing the policy changes hashCode, because the array's identity is hashed.
        m_retryPolicy = retryIntervals;
    }

    /**
     * Gets the next retry interval for processing.
     * 
     * @return the next retry interval or -1 if there are no more retries for
     *         the request.
     */
    public int nextRetry() {
        // With the policy {5, 30}, calls return 5, then 30, then -1 from then on.
        return m_retryPolicy != null && m_retryCounter < m_retryPolicy.length ? m_retryPolicy[m_retryCounter++] : -1;
    }

    /**
     * Gets the current retry counter(how many retries have been done).
     * 
     * @return counter.
     */
    public int getCurrentRetry() {
        // Equals the number of retry intervals used so far, from 0 up to getNumRetries.
        return m_retryCounter;
    }

    /**
     * Gets the total number of retries specified for the request.
     * 
     * @return total number of retries.
     */
    public int getNumRetries() {
        return m_retryPolicy == null ? 0 : m_retryPolicy.length;
    }

    /**
     * Indicates if there are no more retries left for processing.
     * 
     * @return true if there are no retries left, false otherwise.
     */
    public boolean isNoMoreRetriesLeft() {
        // Stays true for a null policy or an empty array.
        return m_retryPolicy == null || m_retryCounter >= m_retryPolicy.length;
    }

    /**
     * Generates a hash code for instances of this class.
     * 
     * @return hash.
     */
    @Override
    public int hashCode() {
        // Used as the Handler message key. It must stay unchanged from the time the token is
        // queued until the request is handled or canceled.
        final int prime = 31;
        int result = 1;
        // AtomicBoolean does not override hashCode or equals. The value here is per instance, not
        // based on the canceled state.
        result = prime * result + ((m_canceled == null) ? 0 : m_canceled.hashCode());
        result = prime * result + ((m_headers == null) ? 0 : m_headers.hashCode());
        result = prime * result + ((m_httpEntity == null) ? 0 : m_httpEntity.hashCode());
        result = prime * result + ((m_httpMethod == null) ? 0 : m_httpMethod.hashCode());
        result = prime * result + ((m_responseHandler == null) ? 0 : m_responseHandler.hashCode());
        result = prime * result + ((m_responseType == null) ? 0 : m_responseType.hashCode());
        result = prime * result + ((m_url == null) ? 0 : m_url.hashCode());
        result = prime * result + ((m_userName == null) ? 0 : m_userName.hashCode());
        result = prime * result + ((m_userPassword == null) ? 0 : m_userPassword.hashCode());
        // Arrays hash by identity, so two equal-content policy arrays give different hashes.
        result = prime * result + ((m_retryPolicy == null) ? 0 : m_retryPolicy.hashCode());
        return result;
    }

    /**
     * Compares two instances of this class for equality.
     * 
     * @param obj
     *            object to compare with this instance.
     * @return true if similar, false otherwise.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        HttpRequestToken other = (HttpRequestToken) obj;
        // AtomicBoolean compares by identity, so two separate tokens are never equal. Only a token
        // compared with itself is equal.
        if (m_canceled == null) {
            if (other.m_canceled != null)
                return false;
        } else if (!m_canceled.equals(other.m_canceled))
            return false;
        if (m_headers == null) {
            if (other.m_headers != null)
                return false;
        } else if (!m_headers.equals(other.m_headers))
            return false;
        if (m_httpEntity == null) {
            if (other.m_httpEntity != null)
                return false;
        } else if (!m_httpEntity.equals(other.m_httpEntity))
            return false;
        if (m_httpMethod != other.m_httpMethod)
            return false;
        if (m_responseHandler == null) {
            if (other.m_responseHandler != null)
                return false;
        } else if (!m_responseHandler.equals(other.m_responseHandler))
            return false;
        if (m_responseType != other.m_responseType)
            return false;
        if (m_url == null) {
            if (other.m_url != null)
                return false;
        } else if (!m_url.equals(other.m_url))
            return false;
        if (m_userName == null) {
            if (other.m_userName != null)
                return false;
        } else if (!m_userName.equals(other.m_userName))
            return false;
        if (m_userPassword == null) {
            if (other.m_userPassword != null)
                return false;
        } else if (!m_userPassword.equals(other.m_userPassword))
            return false;
        return true;
    }
}
