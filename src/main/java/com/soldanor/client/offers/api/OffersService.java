/*
 * Base for offer sources: subclasses implement queryOffers and report outcomes through the
 * protected notifiers. The notifiers pass a received offer set or an error to every registered
 * listener, in the order the listeners were added. Registration and notification share the
 * instance lock, so they never interleave across threads.
 */
package com.soldanor.client.offers.api;

import com.soldanor.client.android.httpmanager.HttpRequestToken;
import com.soldanor.offers.model.OfferSet;
import com.soldanor.offers.model.RequestState;

import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Set;

public abstract class OffersService
{
	public abstract HttpRequestToken queryOffers( final ClientQueryParameters parameters );
	
	/**
	 * Stored exactly as given, with no copy or check, for subclasses to read.
	 */
	protected int[] m_retryPolicy;
	
	/**
	 * LinkedHashSet ignores a second add of the same listener, so each listener is called at most
	 * once per event.
	 */
	private Set<OfferServiceListener> m_listeners = new LinkedHashSet<OfferServiceListener>();
	
	public void setRetryPolicy( int[] retryPolicy ) {
		m_retryPolicy = retryPolicy;
	}

	public synchronized void addListener( OfferServiceListener listener ) {
		m_listeners.add( listener );
	}

	public synchronized void removeListener( OfferServiceListener listener ) {
		m_listeners.remove( listener );
	}

	/**
	 * Listeners run on the thread that calls this, while the instance lock is held.
	 */
	protected synchronized void callOnOfferSetReceived( OfferSet offer )
	{
		Iterator<OfferServiceListener> iter = m_listeners.iterator();
		while ( iter.hasNext() ) {
			iter.next().onOfferSetReceived( this, offer );
		}
	}

	
	protected synchronized void callOnOfferSetError( RequestState state, int responseCode, String errorMsg, int reqDupId, int maxDupId )
	{
		Iterator<OfferServiceListener> iter = m_listeners.iterator();
		while ( iter.hasNext() ) {
			iter.next().onOfferSetError( this, state, responseCode, errorMsg, reqDupId, maxDupId );
		}
	}
}
