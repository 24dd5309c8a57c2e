/*
 * Base for wallet sources: subclasses implement getOffers and submitOfferPurchase, both taking
 * request parameters and user credentials. They report outcomes through the protected notifiers,
 * which forward a single stored offer, a stored offer set or an error to every listener.
 * Registration and notification share the instance lock and an insertion-ordered set, so listeners
 * are called in the order added, and one registered twice is called once.
 */
package com.soldanor.client.offers.api;

import com.soldanor.offers.model.RequestState;
import com.soldanor.offers.model.StoredOffer;
import com.soldanor.offers.model.StoredOfferSet;
import com.soldanor.offers.model.UserCredentials;

import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Set;

public abstract class WalletService 
{
	public abstract void getOffers( final ClientQueryParameters parameters, final UserCredentials credentials );
	
	public abstract void submitOfferPurchase( final ClientQueryParameters parameters, final UserCredentials credentials, final String offerId, final int quantity );
	
	private Set<WalletServiceListener> m_listeners = new LinkedHashSet<WalletServiceListener>();

	
	public synchronized void addListener( WalletServiceListener listener ) {
		m_listeners.add( listener );
	}

	public synchronized void removeListener( WalletServiceListener listener ) {
		m_listeners.remove( listener );
	}

	/**
	 * Listener callbacks run while the lock is held, so a slow listener delays addListener,
	 * removeListener and other notifications on this service from other threads.
	 */
	protected synchronized void callOnStoredOfferReceived( StoredOffer storedOffer )
	{
		Iterator<WalletServiceListener> iter = m_listeners.iterator();
		while ( iter.hasNext() ) {
			iter.next().onStoredOfferReceived( this, storedOffer );
		}
	}

	protected synchronized void callOnStoredOfferSetReceived( StoredOfferSet storedOfferSet )
	{
		Iterator<WalletServiceListener> iter = m_listeners.iterator();
		while ( iter.hasNext() ) {
			iter.next().onStoredOfferSetReceived( this, storedOfferSet );
		}
	}

	protected synchronized void callOnWalletServiceError( RequestState state, int responseCode, String errorMsg )
	{
		Iterator<WalletServiceListener> iter = m_listeners.iterator();
		while ( iter.hasNext() ) {
			iter.next().onWalletServiceError( this, state, responseCode, errorMsg );
		}
	}

}
