package com.soldanor.client.android.offers;

import com.soldanor.offers.model.Offer;
import com.soldanor.offers.model.RequestState;

import java.util.List;

/**
 * Receives results of offer service requests: either a list of offers, or an error with its
 * request state and retry hints.
 */
public interface OffersListener
{
    /**
     * @return the name of this listener
     */
    String offersListenerName();
    
    /**
     * A <code>List</code> of offers returned from a server request to 
     * the offer service.  
     */
    void offersAvailable(List<Offer> offers);
    
    /**
     * An error from the offer service.
     */
    void offerServiceError(RequestState requestState, int statusCode, String errorMsg, boolean cacheWasUsed, int retry, int numRetries);
}
