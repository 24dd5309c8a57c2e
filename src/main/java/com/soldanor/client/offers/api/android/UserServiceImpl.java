/*
 * Sends user lookups, creation, modification and sign-in to the server as protocol buffer
 * requests, and reports each outcome through the callbacks inherited from UserService. Each public
 * operation builds a URL under the users or auth path, encodes any body with one of the shared
 * static converters, and gives HttpRequestManager a new handler specific to that operation. Each
 * handler decodes the reply into the model type the server sends for that call, then chooses a
 * success callback or callOnUserServiceError from the status code. The public operations are
 * synchronized on the instance, so their setup steps, including the writes to m_user and setId, do
 * not interleave.
 */
package com.soldanor.client.offers.api.android;

import android.net.Uri;

import com.google.inject.BindingAnnotation;
import com.google.inject.Inject;
import com.soldanor.client.android.httpmanager.HttpRequestManager;
import com.soldanor.client.android.httpmanager.HttpRequestToken;
import com.soldanor.client.offers.api.ClientQueryParameters;
import com.soldanor.client.offers.api.UserService;
import com.soldanor.offers.model.ModifiedUser;
import com.soldanor.offers.model.RequestState;
import com.soldanor.offers.model.User;
import com.soldanor.offers.model.UserCredentials;
import com.soldanor.offers.model.UserId;
import com.soldanor.offers.protobuf.ModifiedUserProto;
import com.soldanor.offers.protobuf.RequestStateProto;
import com.soldanor.offers.protobuf.UserCredentialsProto;
import com.soldanor.offers.protobuf.UserIdProto;
import com.soldanor.offers.protobuf.UserProto;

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
 * Android specific implementation of @UserService
 */
public class UserServiceImpl extends UserService 
{
    private static final String CLASS_TAG = UserServiceImpl.class.getSimpleName();
    /**
     * Shared by every instance and handler. s_userProto both encodes createUser bodies and decodes
     * the replies in three of the handlers.
     */
    private static final UserProto s_userProto = new UserProto();
    private static final ModifiedUserProto s_modifUserProto = new ModifiedUserProto();
    private static final UserIdProto s_userIdProto = new UserIdProto();
    private static final UserCredentialsProto s_userCredentialsProto = new UserCredentialsProto();
    private static final RequestStateProto s_requestStateProto = new RequestStateProto();

    /**
     * Holds the last user passed to createUser or modifyUser. modifyUser builds its ModifiedUser
     * from this field right after assigning it.
     */
    private User m_user;

    private final String m_baseUrl;
    private final String m_userName;
    private final String m_password;

    /**
     * Constructs an instance of UserServiceImpl with given target url and auth credentials
     *
     * @param url       remote target url
     * @param userName  username to use for authentication
     * @param password  password to use for authentication
     */
    @Inject
    public UserServiceImpl(@URL String url, @UserName String userName, @Password String password)
    {
        // A null URL fails at construction, before either path helper could dereference it.
        if (url == null)
            throw new IllegalArgumentException("URL must be specified and cannot be null");

        m_baseUrl = url;
        m_userName = userName;
        m_password = password;
    }

    private String getUsersUrl()
    {
        return m_baseUrl + (m_baseUrl.endsWith("/") ? "" : '/') + "users";
    }

    /**
     * Uses the same joining rule as getUsersUrl. Only signInUser calls it, for the auth path.
     */
    private String getAuthUrl()
    {
        return m_baseUrl + (m_baseUrl.endsWith("/") ? "" : '/') + "auth";
    }

    @Override
    public synchronized void queryUserById(String id) 
    {
        // The null check comes before setId, so setId is never called with null.
        if (id == null)
            throw new IllegalArgumentException("User id must be specified");

        setId(id);

        // The id goes in the array argument and no query map is passed, unlike the other
        // operations, which pass query parameters.
        String url = HttpRequestManager.buildUri(Uri.parse(getUsersUrl()), new String[] {id}, null);
        doHttpGetRequest(url, HttpRequestToken.ResponseType.SERVER_ONLY);
    }

    @Override
    public synchronized void createUser(ClientQueryParameters queryParams, User user) 
    {
        m_user = user;

        // queryParams must not be null. User operations ask buildQueryParams for true, while
        // region queries pass false.
        Map<String, String> params = queryParams.buildQueryParams(true);
        String url = HttpRequestManager.buildUri(Uri.parse(getUsersUrl()), null, params);

        // The body is encoded before post is called, so later changes to user do not alter the
        // bytes sent.
        byte[] bodyData = s_userProto.toProtocolBufferBuilder( user ).toByteArray();

        HttpRequestManager.post(url, m_userName, m_password, getProtobufHeaders(), bodyData,
                new CreateUserResponseHandler(), null);
    }

    @Override
    public synchronized void modifyUser(ClientQueryParameters queryParams,
    		UserCredentials userCredentials, User user, boolean clearPassword) 
    {
        // An update needs an id for the URL, so a missing one is rejected before setId or m_user
        // is touched.
        if (user.getId() == null)
            throw new IllegalArgumentException("User id must be specified");

        setId(user.getId());
        m_user = user;

        Map<String, String> params = queryParams.buildQueryParams(true);
        String url = HttpRequestManager.buildUri(Uri.parse(getUsersUrl()), new String[] {user.getId()}, params);
        
        ModifiedUser modifUser = new ModifiedUser(userCredentials, m_user);
        
        //Clear the password so it is not sent in the request body
        String password = modifUser.getUser().getPassword();
        // The password is read before clearing so it can be put back after encoding. With
        // clearPassword false, the bytes include whatever password the user holds.
        if (clearPassword)
        {
        	modifUser.getUser().setPassword(null);
        }
        
        // Encoding runs while the password is null, so the sent bytes omit it.
        byte[] bodyData = s_modifUserProto.toProtocolBufferBuilder ( modifUser ).toByteArray();
        
        // Restore the cleared password
        if (clearPassword)
        {
        	// Putting the password back means clearPassword affects only the request body, and the
        	// user held by modifUser keeps its original password.
        	modifUser.getUser().setPassword(password);
        }
        
        HttpRequestManager.post(url, m_userName, m_password, getProtobufHeaders(), bodyData, new ModifyUserResponseHandler(), null);
    }

    /**
     * Sign-in a user given user credentials
     *
     * @param queryParams   app info needed to make request
     * @param userCredentials   user credentials to sign-in with
     */
    @Override
    public synchronized void signInUser(ClientQueryParameters queryParams, UserCredentials userCredentials) {
        // Posts the credentials to the auth path. A successful reply comes back as a User through
        // callOnUserReceived, the same callback queryUserById uses.
        Map<String, String> params = queryParams.buildQueryParams(true);
        String url = HttpRequestManager.buildUri(Uri.parse(getAuthUrl()), null, params);

        byte[] bodyData = s_userCredentialsProto.toProtocolBufferBuilder(userCredentials).toByteArray();

        HttpRequestManager.post(url, m_userName, m_password, getProtobufHeaders(), bodyData, new SignInResponseHandler(), null);

    }

    private HashMap<String, String> getProtobufHeaders()
    {
        HashMap<String, String> headers = new HashMap<String, String>();
        headers.put("Accept", "application/x-protobuf");
        headers.put("Content-Type", "application/x-protobuf");
        return headers;
    }

    /**
     * A GET carries no body, so only the Accept header is set here, unlike in getProtobufHeaders.
     */
    private void doHttpGetRequest(String url, HttpRequestToken.ResponseType responseDirective)
    {
        HashMap<String, String> headers = new HashMap<String, String>();
        headers.put("Accept", "application/x-protobuf");
        
        HttpRequestManager.get(url, m_userName, m_password, headers, new GetUserResponseHandler(), responseDirective, null);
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
    
    private class GetUserResponseHandler implements ResponseHandler<Class<Void>>
    {
        @Override
        public Class<Void> handleResponse(HttpResponse response) throws IOException
        {
            StatusLine status = response.getStatusLine();
			HttpEntity entity = response.getEntity();
			
			// Unlike the other handlers, this one decodes any non-200 status that has a body as a
			// User to get its RequestState, not just a 400.
			if (status.getStatusCode() == HttpStatus.SC_OK && entity != null)
			{
				User user = s_userProto.fromProtocolBuffer(entity.getContent());
			    callOnUserReceived(user);
			}
            else if (entity != null)
            {
            	User user = s_userProto.fromProtocolBuffer(entity.getContent());
            	
            	callOnUserServiceError(user.getRequestState(), status.getStatusCode(), status.getReasonPhrase());
            }
            else
            {
            	// A reply with no body, including a 200 with none, reports a null RequestState.
            	callOnUserServiceError(null, status.getStatusCode(), status.getReasonPhrase());
            }
            return Void.TYPE;
        }
    }
    
    private class CreateUserResponseHandler implements ResponseHandler<Class<Void>>
    {
        @Override
        public Class<Void> handleResponse(HttpResponse response) throws IOException
        {
            StatusLine status = response.getStatusLine();
			HttpEntity entity = response.getEntity();
            
			// A 200 body is decoded as a UserId. Only 400 and 409 bodies are decoded for a
			// RequestState, and every other status, or a reply with no body, reports null.
			if (status.getStatusCode() == HttpStatus.SC_OK && entity != null)
			{
				// Creation answers with a UserId rather than a full User.
				UserId userId = s_userIdProto.fromProtocolBuffer(entity.getContent());			
			    callOnUserCreated(userId);
			}
			else if (((status.getStatusCode() == HttpStatus.SC_BAD_REQUEST) ||
					(status.getStatusCode() == HttpStatus.SC_CONFLICT)) && entity != null)
			{
				// For 400 (bad request) and 409 (conflict) the server sends a UserId body carrying
				// the RequestState.
				UserId userId = s_userIdProto.fromProtocolBuffer(entity.getContent());
			    callOnUserServiceError(userId.getRequestState(), status.getStatusCode(), status.getReasonPhrase());
			}
            else
            {
            	callOnUserServiceError(null, status.getStatusCode(), status.getReasonPhrase());
            }
            return Void.TYPE;
        }
    }
    
    private class ModifyUserResponseHandler implements ResponseHandler<Class<Void>>
    {
        @Override
        public Class<Void> handleResponse(HttpResponse response) throws IOException
        {
            StatusLine status = response.getStatusLine();
			HttpEntity entity = response.getEntity();
            
			// A 200 returns the updated User. Only a 400 body is decoded for a RequestState; a reply
			// with no body reports null.
			if (status.getStatusCode() == HttpStatus.SC_OK && entity != null)
			{
				User user = s_userProto.fromProtocolBuffer(entity.getContent());
			    callOnUserModified(user);
			}
			else if (status.getStatusCode() == HttpStatus.SC_BAD_REQUEST && entity != null)
			{
				// A rejected update still returns a User body, which is used here only for its
				// RequestState.
				User user = s_userProto.fromProtocolBuffer(entity.getContent());
				RequestState requestState = user.getRequestState();
			    callOnUserServiceError(requestState, status.getStatusCode(), status.getReasonPhrase());
			}
            else
            {
            	// Any other status, 409 included, reports a null RequestState even when a body is
            	// present.
            	callOnUserServiceError(null, status.getStatusCode(), status.getReasonPhrase());
            }
            return Void.TYPE;
        }
    }

    private class SignInResponseHandler implements ResponseHandler<Class<Void>>
    {
        @Override
        public Class<Void> handleResponse(HttpResponse response) throws IOException
        {
            StatusLine status = response.getStatusLine();
            HttpEntity entity = response.getEntity();

            int statusCode  = status.getStatusCode();
            // A 200 with a body is decoded as the signed-in User.
            if (statusCode == HttpStatus.SC_OK && entity != null)
            {
                User user = s_userProto.fromProtocolBuffer(entity.getContent());
                callOnUserReceived(user);
            }
            else if ((statusCode == HttpStatus.SC_BAD_REQUEST || statusCode == HttpStatus.SC_NOT_FOUND)
                    && entity != null)
            {
                // Sign-in decodes the body of a 400 or a 404 for its RequestState. Every other
                // failure reports null.
                User user = s_userProto.fromProtocolBuffer(entity.getContent());

                callOnUserServiceError(user.getRequestState(), statusCode, status.getReasonPhrase());
            }
            else
            {
                callOnUserServiceError(null, statusCode, status.getReasonPhrase());
            }
            return Void.TYPE;
        }
    }
}
