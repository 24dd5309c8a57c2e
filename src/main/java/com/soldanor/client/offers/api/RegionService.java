/*
 * Base for region sources: subclasses implement queryRegionSet and report through
 * callOnRegionSetReceived or callOnRegionServiceError. Each of these calls every listener in
 * insertion order under the instance lock.
 */
package com.soldanor.client.offers.api;

import com.soldanor.offers.model.RegionSet;
import com.soldanor.offers.model.RequestState;

import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Set;

public abstract class RegionService 
{

	public abstract void queryRegionSet( ClientQueryParameters query );
	
	/**
	 * Insertion-ordered set: duplicate registrations collapse to one, and removing a listener that
	 * was never added does nothing.
	 */
	private Set<RegionServiceListener> m_listeners;
	
	
	public RegionService() {
		m_listeners = new LinkedHashSet<RegionServiceListener>();
	}

	
	public synchronized void addListener( RegionServiceListener listener ) {
		m_listeners.add( listener );
	}

	public synchronized void removeListener( RegionServiceListener listener ) {
		m_listeners.remove( listener );
	}

	protected synchronized void callOnRegionSetReceived( RegionSet regionSet )
	{
		Iterator<RegionServiceListener> iter = m_listeners.iterator();
		while ( iter.hasNext() ) {
			iter.next().onRegionSetReceived( this, regionSet );
		}
	}

	
	protected synchronized void callOnRegionServiceError( RequestState state, int responseCode, String errorMsg )
	{
		Iterator<RegionServiceListener> iter = m_listeners.iterator();
		while ( iter.hasNext() ) {
			iter.next().onRegionServiceError( this, state, responseCode, errorMsg );
		}
	}
}
