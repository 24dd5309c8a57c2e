/*
 * Receives WalletService outcomes, one method for each: a single stored offer, a set of stored
 * offers, or an error with its request state, response code and message.
 */
package com.soldanor.client.offers.api;

import com.soldanor.offers.model.RequestState;
import com.soldanor.offers.model.StoredOffer;
import com.soldanor.offers.model.StoredOfferSet;

public interface WalletServiceListener 
{
	public void onStoredOfferReceived( WalletService service, StoredOffer storedOffer );
	
	public void onStoredOfferSetReceived( WalletService service, StoredOfferSet storedOfferSet );
	
	public void onWalletServiceError( WalletService service, RequestState state, int responseCode, String errorMsg );

}
