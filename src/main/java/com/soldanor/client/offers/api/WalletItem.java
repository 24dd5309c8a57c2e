/*
 * Serializable wrapper around one StoredOffer, written whole as a blob by WalletItemsTable. Its id
 * is the id of the wrapped offer.
 */
package com.soldanor.client.offers.api;

import com.soldanor.offers.model.StoredOffer;

import java.io.Serializable;

public class WalletItem implements Serializable 
{
	/**
	 * A fixed serialVersionUID keeps blobs already stored readable after compatible class changes;
	 * changing it makes findAll fail on old rows.
	 */
	private static final long serialVersionUID = -4945534323472158832L;

	private final StoredOffer storedOffer;
	
	
	public WalletItem( final StoredOffer storedOffer )
	{
		this.storedOffer = storedOffer;
	}

	
	public StoredOffer getStoredOffer()
	{
		return( this.storedOffer );
	}
	
	
	public String getId()
	{
		return( this.storedOffer.getOffer().getId() );
	}
}
