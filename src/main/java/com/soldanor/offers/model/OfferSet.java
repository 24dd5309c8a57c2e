/*
 * Holds the results of one offer request: region-grouped offer sets, a flat list of offers, and
 * the request state that describes how the request went. Setters and the collection constructor
 * copy incoming collections into new lists and replace null with an immutable empty list. Getters
 * hand back the stored list itself. Only the two lists take part in equals and hashCode; the
 * request state and the persistence id do not.
 */
package com.soldanor.offers.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

public final class OfferSet implements Serializable, Cloneable, HasRequestState {

	private static final long serialVersionUID = 5138357720451066190L;
	private Long _dbId;
	private RequestState _requestState;
	
	private List<RegionOfferSet> regionOffers;
	private List<Offer> offers;

	public OfferSet() {

		// The no-argument constructor is the only path that leaves both lists as mutable
		// ArrayLists.
		this.regionOffers = new ArrayList<RegionOfferSet>();
		this.offers = new ArrayList<Offer>();

	}

	public OfferSet(Collection<RegionOfferSet> regionOfferSets) {
		if (regionOfferSets != null)
			this.regionOffers = new ArrayList<RegionOfferSet>(regionOfferSets);
		else
			this.regionOffers = Collections
					.<RegionOfferSet> emptyList();
		// Here offers is always an immutable empty list, so it has to be replaced through
		// setOffers before offers can be added to it.
		this.offers = Collections
				.<Offer> emptyList();
		
	}
	
	@Override
	public Object clone() {
		// The lists are copied, but their elements and the request state object are shared with
		// the original; the persistence id is not carried over.
		OfferSet clone = new OfferSet(this.getRegionOffers());
		clone.setOffers(this.getOffers());
		clone.setRequestState(this.getRequestState());
		return clone;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime
				* result
				+ ((this.regionOffers == null) ? 0 : this.regionOffers.hashCode());
		result = prime * result
				+ ((this.offers == null) ? 0 : this.offers.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (!(obj instanceof OfferSet))
			return false;
		OfferSet other = (OfferSet) obj;
		if (this.regionOffers == null) {
			if (other.regionOffers != null)
				return false;
		} else if (!this.regionOffers.equals(other.regionOffers))
			return false;
		if (this.offers == null) {
			if (other.offers != null)
				return false;
		} else if (!this.offers.equals(other.offers))
			return false;
		return true;
	}

	public Long getPersistenceId() {
		return _dbId;
	}

	public List<RegionOfferSet> getRegionOffers() {
		return this.regionOffers;
	}

	public void setRegionOffers(Collection<RegionOfferSet> regionOfferList) {
		if (regionOfferList != null)
			this.regionOffers = new ArrayList<RegionOfferSet>(regionOfferList);
		else
			this.regionOffers = Collections.<RegionOfferSet> emptyList();
	}

	/**
	 * Returns the stored list, not a copy, so changes made by the caller show up in this set and
	 * in its hashCode.
	 */
	public List<Offer> getOffers() {
		return this.offers;
	}

	public void setOffers(Collection<Offer> offerList) {
		if (offerList != null)
			this.offers = new ArrayList<Offer>(offerList);
		else
			this.offers = Collections.<Offer> emptyList();
	}

	@Override
	public RequestState getRequestState() {
		return _requestState;
	}

	@Override
	public void setRequestState(RequestState requestState) {
		_requestState = requestState;
	}
}
