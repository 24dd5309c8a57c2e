/*
 * Receives results from an OffersService: either the offer set that arrived, or an error with its
 * request state, response code, message and the reqDupId and maxDupId values.
 */
package com.soldanor.client.offers.api;

import com.soldanor.offers.model.OfferSet;
import com.soldanor.offers.model.RequestState;

public interface OfferServiceListener 
{
	public void onOfferSetReceived( OffersService service, OfferSet offerSet );

	public void onOfferSetError( OffersService service, RequestState state, 
	                             int responseCode, String errorMsg,
	                             int reqDupId, int maxDupId );
}
