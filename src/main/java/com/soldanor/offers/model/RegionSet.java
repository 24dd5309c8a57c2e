/*
 * Holds a set of regions in the order they were first added, plus the request state that produced
 * them. Equality and hashing depend only on the regions. clone copies the set but shares the
 * request state object.
 */
package com.soldanor.offers.model;

import java.io.Serializable;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

public class RegionSet implements Serializable, Cloneable, HasRequestState {

	private static final long serialVersionUID = -2181956270181597381L;

	private Set<Region> _regions; // Set is appropriate: no dupes.
	private RequestState _requestState;

	public RegionSet() {
		_regions = new LinkedHashSet<Region>(); // ordered set
	}

	public RegionSet(Collection<Region> regions) {
		// Null gives an immutable empty set instead of a LinkedHashSet.
		setRegions(regions);
	}

	public Set<Region> getRegions() {
		return _regions;
	}

	public void setRegions(Collection<Region> regions) {
		if (regions != null)
			_regions = new LinkedHashSet<Region>(regions); // ordered set
		else
			_regions = Collections.<Region> emptySet();
	}

	public void addRegion(Region region) {
		// Null regions are ignored, and adding a region equal to one already present leaves the
		// set unchanged.
		if (region != null) {
			if (_regions == null)
				_regions = new LinkedHashSet<Region>();
			_regions.add(region);
		}
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((_regions == null) ? 0 : _regions.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (!(obj instanceof RegionSet))
			return false;
		RegionSet other = (RegionSet) obj;
		if (_regions == null) {
			if (other._regions != null)
				return false;
		} else if (!_regions.equals(other._regions))
			return false;
		return true;
	}

	@Override
	public Object clone() {
		// The constructor copies the region set, so adding to the clone does not change this one.
		RegionSet rs = new RegionSet(getRegions());
		rs.setRequestState(getRequestState());
		return rs;
	}

	@Override
	public String toString() {
		// Depends on _regions being non-null, which both constructors and setRegions ensure.
		return "RegionSet has " + _regions.toString();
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
