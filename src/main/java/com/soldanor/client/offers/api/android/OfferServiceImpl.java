package com.soldanor.client.offers.api.android;

import android.net.Uri;
import android.util.Log;

import com.google.inject.BindingAnnotation;
import com.google.inject.Inject;
import com.soldanor.client.android.httpmanager.HttpRequestManager;
import com.soldanor.client.android.httpmanager.HttpRequestToken;
import com.soldanor.client.offers.api.ClientQueryParameters;
import com.soldanor.client.offers.api.OffersService;
import com.soldanor.offers.model.OfferSet;
import com.soldanor.offers.model.RequestState;
import com.soldanor.offers.protobuf.OfferSetProto;

import java.io.IOException;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.StatusLine;
import org.apache.http.client.ResponseHandler;

/**
 *  Android specific implementation of @OffersService
 */
public class OfferServiceImpl extends OffersService
{
    private static final String CLASS_TAG = OfferServiceImpl.class.getSimpleName();
    /**
     * One converter is shared by every instance and every response handler.
     */
    private static final OfferSetProto OFFERSETPROTO = new OfferSetProto();

    private final String m_url;
    private final String m_userName;
    private final String m_password;

    /**
     * Constructor.
     *
     * @param url the server's URL
     * @param userName auth user name
     * @param password auth password
     */
    @Inject
    public OfferServiceImpl(@URL String url, @UserName String userName, @Password String password)
    {
        if (url == null)
            throw new IllegalArgumentException("URL must be specified and cannot be null");

        m_url = url + (url.endsWith("/") ? "" : '/') + "offers";
        m_userName = userName;
        m_password = password;

    }

    /**
     * Queries for a set of offers based upon the specified parameters.
     *
     * @param queryParams must be specified
     */
    @Override
    public HttpRequestToken queryOffers(ClientQueryParameters queryParams)
    {
        // A null queryParams throws NullPointerException here, before any request is made.
        Map<String, String> params = queryParams.buildQueryParams(false);


        String url = HttpRequestManager.buildUri(Uri.parse(m_url), null, params);
        return doHttpRequest(url, HttpRequestToken.ResponseType.SERVER_ONLY);
    }

    private HttpRequestToken doHttpRequest(String url, HttpRequestToken.ResponseType responseDirective)
    {
        HashMap<String, String> headers = new HashMap<String, String>();
        headers.put("Accept", "application/x-protobuf");

        // consider whether this header should be sent only for POST and PUT operations
        headers.put("Content-Type", "application/x-protobuf");

        QueryOffersResponseHandler handler = new QueryOffersResponseHandler();
        HttpRequestToken token;
        // handleResponse reads this token for cancellation and retry counts, so it must be set
        // before any response is handled: the handler's lock holds the answer back until then.
        synchronized (handler)
        {
            token = HttpRequestManager.get(url, m_userName, m_password, headers, handler, responseDirective, m_retryPolicy);
            handler.setHttpRequestToken(token);
        }

        return token;
    }

    /**
     * Binding annotation for the service URL
     */
    @BindingAnnotation
    @Target({ElementType.FIELD, ElementType.PARAMETER, ElementType.METHOD})
    @Retention(RetentionPolicy.RUNTIME)
    public @interface URL
    {
    }
    
    /**
     * Binding annotation for the auth user name
     */
    @BindingAnnotation
    @Target({ElementType.FIELD, ElementType.PARAMETER, ElementType.METHOD})
    @Retention(RetentionPolicy.RUNTIME)
    public @interface UserName
    {
    }
    
    /**
     * Binding annotation for the auth password
     */
    @BindingAnnotation
    @Target({ElementType.FIELD, ElementType.PARAMETER, ElementType.METHOD})
    @Retention(RetentionPolicy.RUNTIME)
    public @interface Password
    {
    }
    
    /**
     * Reports results only through the OffersService callbacks. The returned Void.TYPE carries no
     * data.
     */
    private class QueryOffersResponseHandler implements ResponseHandler<Class<Void>>
    {
        private HttpRequestToken m_httpRequestToken;

        public QueryOffersResponseHandler()
        {
        }

        public void setHttpRequestToken(HttpRequestToken httpRequestToken)
        {
            m_httpRequestToken = httpRequestToken;
        }

        @Override
        public synchronized Class<Void> handleResponse(HttpResponse response) throws IOException
        {
            // Cancellation is checked before any parsing. A canceled request gets neither a
            // success nor an error callback.
            StatusLine status = response.getStatusLine();
            HttpEntity entity = response.getEntity();
            //if canceled return
            if (m_httpRequestToken.isCanceled())
                return Void.TYPE;

            // Only a 200 with a body is parsed. A 200 without a body takes the error path with a
            // null RequestState.
            if (status.getStatusCode() == HttpStatus.SC_OK && entity != null) {
                OfferSet offerSet = OFFERSETPROTO.fromProtocolBuffer(entity.getContent());
                callOnOfferSetReceived(offerSet);
            }
            else
            {
                Log.w(CLASS_TAG, " HTTP error occurred");
                Log.w(CLASS_TAG, " statusCode: " + status.getStatusCode());
                Log.w(CLASS_TAG, " statusReasonPhrase: " + status.getReasonPhrase());

                // On a 400 the server returns a protobuffer representation of OfferSet as the
                // response body; its RequestState is passed to the failure callback.
                RequestState requestState = null;
                // Only a 400 with a body is decoded for its RequestState. Every other failure
                // reports null.
                if (status.getStatusCode() == HttpStatus.SC_BAD_REQUEST && entity != null)
                {
                    //server returned bad request error
                    OfferSet offerSet = OFFERSETPROTO.fromProtocolBuffer(entity.getContent());
                    requestState = offerSet.getRequestState();
                }


                // The retry counts are read from the token when this response arrives, not when
                // the request was made.
                callOnOfferSetError(requestState, status.getStatusCode(), status.getReasonPhrase(),
                        m_httpRequestToken.getCurrentRetry(), m_httpRequestToken.getNumRetries());
            }

            return Void.TYPE;
        }

    }
}
