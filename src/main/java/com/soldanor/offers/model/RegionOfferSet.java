/*
 * Groups the offers found for one region together with how that region was matched. The full
 * constructor and the setters require a match type and a region, copy the offers into a new list,
 * and treat null offers as an immutable empty list. equals and hashCode use the offers, match type
 * and region, so the order of the offers matters; the persistence id is left out.
 */
package com.soldanor.offers.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

public class RegionOfferSet implements Serializable, Cloneable {

	private static final long serialVersionUID = -3592188943045273280L;
	private Long _dbId;
	private List<Offer> offers;
	private Region _region;
	private RegionMatchType _matchType;

	/**
	 * Tells how the region was arrived at: a matched region, a matched location, or a region that
	 * was not recognized.
	 */
	public static enum RegionMatchType {
		/** A region was matched */
		REGION,
		/** A location was matched */
		LOCATION,
		/** An unknown region was found */
		UNKNOWN;
	}

	/**
	 * Leaves the match type and region null; only the setters or the full constructor fill them.
	 */
	public RegionOfferSet() {
		this.offers = new ArrayList<Offer>();
	}

	public RegionOfferSet(RegionMatchType matchType, Region region, Collection<Offer> offerSet) {
		setMatchType(matchType);
		setRegion(region);
		// Null becomes an immutable empty list, which cannot be added to through getOffers.
		setOffers(offerSet);
	}

	public Long getPersistenceId() {
		return _dbId;
	}

	public RegionMatchType getMatchType() {
		return _matchType;
	}

	public void setMatchType(RegionMatchType matchType) {
		if (matchType == null)
			throw new IllegalArgumentException("The match type must not be null");
		_matchType = matchType;
	}
	
	public Region getRegion() {
		return _region;
	}
	
	public void setRegion(Region region) {
		if (region == null)
			throw new IllegalArgumentException("The region must not be null.");
		_region = region;
	}

	public List<Offer> getOffers() {
		return this.offers;
	}

	public void setOffers(Collection<Offer> offerList) {
		if (offerList != null)
			this.offers = new ArrayList<Offer>(offerList);
		else
			this.offers = Collections.<Offer>emptyList();
	}
	
	//
	// Class API
	//
	
	@Override
	public Object clone() {
		// Passing the current values back through the constructor copies the offers list but
		// shares the Offer and Region objects. An instance whose match type or region is still
		// null throws IllegalArgumentException here.
		return new RegionOfferSet(getMatchType(), getRegion(), getOffers());
	}
	
	@Override
	public int hashCode() {
		final int prime = 37;
		int result = 17;
		// The offers go through List.hashCode, so the same offers in a different order give a
		// different hash.
		result = prime * result + ((offers == null) ? 0 : offers.hashCode());
		result = prime * result + ((_matchType == null) ? 0 : _matchType.hashCode());
		result = prime * result + ((_region == null) ? 0 : _region.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (!(obj instanceof RegionOfferSet))
			return false;
		RegionOfferSet other = (RegionOfferSet) obj;
		if (offers == null) {
			if (other.offers != null)
				return false;
		} else if (!offers.equals(other.offers))
			return false;
		if (_matchType == null) {
			if (other._matchType != null)
				return false;
		} else if (!_matchType.equals(other._matchType))
			return false;
		if (_region == null) {
			if (other._region != null)
				return false;
		} else if (!_region.equals(other._region))
			return false;
		return true;
	}
}
