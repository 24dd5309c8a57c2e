/*
 * Fetches region sets from the server over HTTP in protocol buffer form and hands the outcome to
 * the callbacks inherited from RegionService instead of returning it. The constructor keeps the
 * base URL and credentials. queryRegionSet builds the regions URL and its query string, then
 * passes a fresh QueryRegionSetResponseHandler to HttpRequestManager.get. That handler decodes the
 * reply body with the shared RegionSetProto converter and picks the success or error callback from
 * the status code.
 */
package com.soldanor.client.offers.api.android;

import android.net.Uri;

import com.google.inject.BindingAnnotation;
import com.google.inject.Inject;
import com.soldanor.client.android.httpmanager.HttpRequestManager;
import com.soldanor.client.android.httpmanager.HttpRequestToken;
import com.soldanor.client.offers.api.ClientQueryParameters;
import com.soldanor.client.offers.api.RegionService;
import com.soldanor.offers.model.RegionSet;
import com.soldanor.offers.protobuf.RegionSetProto;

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
 *  Android specific implementation of @RegionService
 */
public class RegionServiceImpl extends RegionService
{
    private static final String CLASS_TAG = RegionServiceImpl.class.getSimpleName();
    /**
     * One converter is shared by every instance and handler, and in this class it is used only to
     * decode response bodies.
     */
    private static final RegionSetProto s_regionSetProto = new RegionSetProto();

    private final String m_baseUrl;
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
    public RegionServiceImpl(@URL String url, @UserName String userName, @Password String password)
    {
        // A null URL fails here, at construction, rather than later when the regions URL is first
        // built.
        if (url == null)
            throw new IllegalArgumentException("URL must be specified and cannot be null");

    	m_baseUrl = url;
        m_userName = userName;
        m_password = password;
    }

    private String getQueryRegionSetUrl()
    {
    	return m_baseUrl + (m_baseUrl.endsWith("/") ? "" : '/') + "regions";
    }
    
    /**
     * Queries for a set of regions based upon the specified parameters.
     *
     * @param queryParams must be specified
     */
    @Override
    public void queryRegionSet(ClientQueryParameters queryParams)
    {
        // queryParams must not be null, since it is dereferenced at once.
        Map<String, String> params = queryParams.buildQueryParams(false);
        String url = HttpRequestManager.buildUri(Uri.parse(getQueryRegionSetUrl()), null, params);

        // No retry policy is passed and the returned token is not kept, so the result reaches the
        // caller only through the callbacks.
        HttpRequestManager.get(url, m_userName, m_password, getProtobufHeaders(), new QueryRegionSetResponseHandler(),
                HttpRequestToken.ResponseType.SERVER_ONLY, null);
    }

    /**
     * Builds a new map on each call, so the headers of one request are never shared with another.
     */
    private HashMap<String, String> getProtobufHeaders()
    {
        HashMap<String, String> headers = new HashMap<String, String>();
        headers.put("Accept", "application/x-protobuf");
        headers.put("Content-Type", "application/x-protobuf");
        return headers;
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
     * Binding annotation for the auth user name
     */
    @BindingAnnotation
    @Target({ElementType.FIELD, ElementType.PARAMETER, ElementType.METHOD})
    @Retention(RetentionPolicy.RUNTIME)
    public @interface UserName
    {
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
    
    private class QueryRegionSetResponseHandler implements ResponseHandler<Class<Void>>
    {
        @Override
        public Class<Void> handleResponse(HttpResponse response) throws IOException
        {
            StatusLine status = response.getStatusLine();
			HttpEntity entity = response.getEntity();

			int statusCode = status.getStatusCode();
			// Only a 200 with a body counts as success. A 200 without a body falls through to the
			// null-state error branch.
			if (statusCode == HttpStatus.SC_OK && entity != null)
			{
				RegionSet regionSet = s_regionSetProto.fromProtocolBuffer(entity.getContent());
				callOnRegionSetReceived(regionSet);
			}
			else if (statusCode == HttpStatus.SC_BAD_REQUEST && entity != null)
			{
				// On a 400 the server sends a RegionSet body whose RequestState describes the
				// failure.
				RegionSet regionSet = s_regionSetProto.fromProtocolBuffer(entity.getContent());
				
				callOnRegionServiceError(regionSet.getRequestState(), statusCode, status.getReasonPhrase());
			}
			else
			{
				// Any other status, or a 400 with no body, reports a null RequestState along with
				// the raw status code and reason phrase.
				callOnRegionServiceError(null, statusCode, status.getReasonPhrase());
			}

            return Void.TYPE;
        }

    }
}
