package com.soldanor.client.offers.api.android;

import android.net.Uri;

import com.google.inject.BindingAnnotation;
import com.google.inject.Inject;
import com.soldanor.client.android.httpmanager.HttpRequestManager;
import com.soldanor.client.offers.api.ClientQueryParameters;
import com.soldanor.client.offers.api.WalletService;
import com.soldanor.offers.model.StoredOffer;
import com.soldanor.offers.model.StoredOfferSet;
import com.soldanor.offers.model.UserCredentials;
import com.soldanor.offers.protobuf.StoredOfferProto;
import com.soldanor.offers.protobuf.StoredOfferSetProto;
import com.soldanor.offers.protobuf.UserCredentialsProto;

import java.io.IOException;
import java.io.InputStream;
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
 * An Android-specific implementation of
 * {@link com.soldanor.client.offers.api.WalletService}.
 *
 */
public class WalletServiceImpl extends WalletService
{
   /**
    * The class tag.
    */
   private static final String CLASS_TAG = WalletServiceImpl.class.getSimpleName();

   /**
    * The Protobuf codec for the {@link com.soldanor.offers.model.UserCredentials}
    * object.
    */
   private static final UserCredentialsProto s_userCredentialsProto = new UserCredentialsProto();

   /**
    * The Protobuf codec for the {@link com.soldanor.offers.model.StoredOffer}
    * object.
    */
   private static final StoredOfferProto s_storedOfferProto = new StoredOfferProto();

   /**
    * The Protobuf codec for the {@link com.soldanor.offers.model.StoredOfferSet}
    * object.
    */
   private static final StoredOfferSetProto s_storedOfferSetProto = new StoredOfferSetProto();

   /**
    * Guice annotation so that the client can inject the base URL used to begin
    * requests to the Wallet service.
    */
   @Retention (RetentionPolicy.RUNTIME)
   @Target({ElementType.FIELD, ElementType.PARAMETER, ElementType.METHOD})
   @BindingAnnotation
   public @interface URL
   {
   }

   /**
    * Guice annotation so that the client can inject the HTTP basic
    * authentication user name used when requests are sent to the offer wallet
    * merchant API.
    */
   @Retention (RetentionPolicy.RUNTIME)
   @Target({ElementType.FIELD, ElementType.PARAMETER, ElementType.METHOD})
   @BindingAnnotation
   public @interface UserName
   {
   }

   /**
    * Guice annotation so that the client can inject the HTTP basic
    * authentication password used when requests are sent to the offer wallet
    * merchant API.
    */
   @Retention (RetentionPolicy.RUNTIME)
   @Target({ElementType.FIELD, ElementType.PARAMETER, ElementType.METHOD})
   @BindingAnnotation
   public @interface Password
   {
   }

   /**
    * Creates a new service.
    *
    * @param url The base URL for the service. Must be non-null.
    * @param userName The HTTP basic authentication user name. May be null.
    * @param password The HTTP basic authentication password. May be null.
    */
   @Inject
   public WalletServiceImpl(@URL final String url,
                            @UserName final String userName,
                            @Password final String password)
   {
      super();
      // Only the URL is checked. A null user name or password is stored and passed to every post
      // as it is.
      if (url == null)
      {
         throw new IllegalArgumentException("URL must be specified and cannot be null");
      }
      m_baseUrl = url;
      m_userName = userName;
      m_password = password;
   }

   /**
    * Builds <base>/users/<userId>/offers/<offerId>. With base "api", user "u1" and offer "o9" the
    * result is "api/users/u1/offers/o9", and a base of "api/" gives the same.
    */
   private String getSubmitOfferPurchaseUrl(final String userId, final String offerId)
   {
      StringBuilder builder = new StringBuilder();
      builder.append(m_baseUrl);
      // Adds a slash only when the base lacks one, so a base ending in "/" does not produce a
      // double slash.
      builder.append(m_baseUrl.endsWith("/") ? "" : '/');
      builder.append("users");
      builder.append("/");
      builder.append(userId);
      builder.append("/offers");
      builder.append("/");
      builder.append(offerId);
      return builder.toString();
   }

   /**
    * Same prefix as the purchase URL but without the offer segment, so base "api" and user "u1"
    * give "api/users/u1/offers".
    */
   private String getOffersUrl(final String userId)
   {
      StringBuilder builder = new StringBuilder();
      builder.append(m_baseUrl);
      builder.append(m_baseUrl.endsWith("/") ? "" : '/');
      builder.append("users");
      builder.append("/");
      builder.append(userId);
      builder.append("/offers");
      return builder.toString();
   }

   @Override
   public void submitOfferPurchase(final ClientQueryParameters parms,
                                   final UserCredentials credentials,
                                   final String offerId,
                                   final int quantity)
   {
      // The quantity travels as a query parameter, not in the body. Map.put replaces any
      // "quantity" entry the parameters already produced.
      final Map<String, String> queryParms = parms.buildQueryParams(false);
      queryParms.put("quantity", Integer.toString(quantity));
      final String url = HttpRequestManager.buildUri(Uri.parse(getSubmitOfferPurchaseUrl(parms.getUserId(),
                                                                                         offerId)),
                                                     null,
                                                     queryParms);

      // The body carries only the serialized credentials. The user, offer and quantity are in the
      // path and query.
      final byte[] requestBody = s_userCredentialsProto.toProtocolBufferBuilder(credentials).toByteArray();

      // This method returns nothing. The outcome reaches the caller only through the handler's
      // callbacks.
      HttpRequestManager.post(url,
                              m_userName,
                              m_password,
                              getProtobufHeaders(),
                              requestBody,
                              new SubmitOfferPurchaseResponseHandler(),
                              null);
   }

   @Override
   public void getOffers(final ClientQueryParameters parms,
                         final UserCredentials credentials)
   {
      final Map<String, String> queryParms = parms.buildQueryParams(false);
      final String url = HttpRequestManager.buildUri(Uri.parse(getOffersUrl(parms.getUserId())),
                                                     null,
                                                     queryParms);

      // Although this only fetches offers, it is still a POST because the serialized credentials
      // form the request body.
      final byte[] requestBody = s_userCredentialsProto.toProtocolBufferBuilder(credentials).toByteArray();

      HttpRequestManager.post(url,
                              m_userName,
                              m_password,
                              getProtobufHeaders(),
                              requestBody,
                              new GetOffersResponseHandler(),
                              null);
   }

   /**
    * Gets the HTTP headers for requests sent to the offer wallet merchant API.
    *
    * @return The headers. Never null.
    */
   private HashMap<String, String> getProtobufHeaders()
   {
      // A fresh map is built per call, so a change made to it during one request never carries
      // into later requests.
      final HashMap<String, String> requestHeaders = new HashMap<String, String>();
      requestHeaders.put("Accept", "application/x-protobuf");
      requestHeaders.put("Content-Type", "application/x-protobuf");
      return requestHeaders;
   }

   /**
    * Response handler for the
    * {@link WalletServiceImpl#submitOfferPurchase(ClientQueryParameters,
    * UserCredentials, String, int)}
    * call.
    */
   private class SubmitOfferPurchaseResponseHandler implements ResponseHandler<Class<Void>>
   {
      /**
       * Turns each reply into exactly one callback: either a stored offer received or a wallet
       * service error.
       */
      @Override
      public Class<Void> handleResponse(final HttpResponse response)
         throws IOException
      {
         StatusLine status = response.getStatusLine();
         HttpEntity entity = response.getEntity();

         final int statusCode = status.getStatusCode();
         // Success needs both a 200 status and a body. A 200 without an entity falls through to
         // the last branch, which reports a null request state.
         if (statusCode == HttpStatus.SC_OK
             && entity != null)
         {
            final InputStream is = entity.getContent();
            final StoredOffer newStoredOffer = s_storedOfferProto.fromProtocolBuffer(is);
            callOnStoredOfferReceived(newStoredOffer);
         }
         else if ((statusCode == HttpStatus.SC_BAD_REQUEST
                   ||statusCode == HttpStatus.SC_NOT_FOUND
                   ||statusCode == HttpStatus.SC_CONFLICT)
                  && entity != null)
         {
            // For 400, 404 and 409 the body is decoded as a StoredOffer so that its request state
            // can be reported along with the status.
            final InputStream is = entity.getContent();
            final StoredOffer failedStoredOffer = s_storedOfferProto.fromProtocolBuffer(is);
            callOnWalletServiceError(failedStoredOffer.getRequestState(), statusCode, status.getReasonPhrase());
         }
         else
         {
            // Any other status, or an error status without a body, reports a null request state.
            callOnWalletServiceError(null, statusCode, status.getReasonPhrase());
         }
         // ResponseHandler must return a value, and void.class only fills that role.
         return void.class;
      }
   }

   /**
    * Response handler for the
    * {@link WalletServiceImpl#getOffers(ClientQueryParameters, UserCredentials)}
    * call.
    */
   private class GetOffersResponseHandler implements ResponseHandler<Class<Void>>
   {
      /**
       * Mirrors the purchase handler, except that a successful body decodes as a StoredOfferSet.
       */
      @Override
      public Class<Void> handleResponse(final HttpResponse response)
         throws IOException
      {
         StatusLine status = response.getStatusLine();
         HttpEntity entity = response.getEntity();

         final int statusCode = status.getStatusCode();
         if (statusCode == HttpStatus.SC_OK
             && entity != null)
         {
            final InputStream is = entity.getContent();
            final StoredOfferSet newStoredOfferSet = s_storedOfferSetProto.fromProtocolBuffer(is);
            callOnStoredOfferSetReceived(newStoredOfferSet);
         }
         else if ((statusCode == HttpStatus.SC_BAD_REQUEST
                   ||statusCode == HttpStatus.SC_NOT_FOUND
                   ||statusCode == HttpStatus.SC_CONFLICT)
                   && entity != null)
         {
            final InputStream is = entity.getContent();
            // Error bodies decode as a single StoredOffer, as in the purchase handler, and not as
            // a set.
            final StoredOffer failedStoredOffer = s_storedOfferProto.fromProtocolBuffer(is);
            callOnWalletServiceError(failedStoredOffer.getRequestState(), statusCode, status.getReasonPhrase());
         }
         else
         {
            callOnWalletServiceError(null, statusCode, status.getReasonPhrase());
         }
         return void.class;
      }
   }

// data

   /**
    * The base URL used to begin requests to the Wallet service.
    */
   private final String m_baseUrl;

   /**
    * The HTTP basic authentication user name.
    */
   private final String m_userName;

   /**
    * The HTTP basic authentication password.
    */
   private final String m_password;
}
