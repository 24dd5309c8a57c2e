package com.soldanor.offers.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

/**
 * A set of storage containers for Stored Offers.
 */
public class StoredOfferSet implements Serializable, Cloneable, HasRequestState {
	private static final long serialVersionUID = 6773015027173816565L;

	private List<StoredOffer> _storedOffers;
	private RequestState _requestState;

	/**
	 * Default constructor for a bean.
	 */
	public StoredOfferSet() {
		_storedOffers = new ArrayList<StoredOffer>();
	}

	/**
	 * Constructor that sets a collection of StoredOffer.
	 * 
	 * The input is copied to a new list, and _storedOffers points to it.
	 * 
	 * @param storedOffers
	 *            A collection of StoredOffers.
	 */
	public StoredOfferSet(Collection<StoredOffer> storedOffers) {
		setStoredOffers(storedOffers);
	}

	/**
	 * Fetch the StoredOffers contained in this set.
	 * 
	 * @return A collection of Stored Offers in this collection.
	 */
	public Collection<StoredOffer> getStoredOffers() {
		// Returns the live list, so changes made through it alter this set. After
		// setStoredOffers(null) the list is immutable, and adding to it throws
		// UnsupportedOperationException.
		return _storedOffers;
	}

	/**
	 * Update the StoredOffers contained in this set.
	 * 
	 * This method copies the input to a new list, and points _storedOffers to
	 * it.
	 * 
	 * @param storedOffers
	 *            A collection of StoredOffers.
	 */
	public void setStoredOffers(Collection<StoredOffer> storedOffers) {
		if (storedOffers != null) {
			_storedOffers = new ArrayList<StoredOffer>(storedOffers);
		} else {
			// Null becomes an empty list, so getStoredOffers does not return null after this call.
			_storedOffers = Collections.emptyList();
		}
	}

	@Override
	public RequestState getRequestState() {
		return _requestState;
	}

	@Override
	public void setRequestState(RequestState requestState) {
		_requestState = requestState;
	}

	@Override
	public int hashCode() {
		final int prime = 37;
		int result = 17;
		result = prime * result + ((_storedOffers == null) ? 0 : _storedOffers.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		} else if (obj == null) {
			return false;
		} else if (!(obj instanceof StoredOfferSet)) {
			return false;
		}

		StoredOfferSet other = (StoredOfferSet) obj;
		// Comparison follows list order, so the same offers in another order are not equal.
		// Request state is ignored.
		if (_storedOffers == null) {
			if (other._storedOffers != null) {
				return false;
			}
		} else if (!_storedOffers.equals(other._storedOffers)) {
			return false;
		}

		return true;
	}
	
	@Override
	public Object clone(){
        // The constructor copies the list, but the copy shares the StoredOffer elements.
        StoredOfferSet result = new StoredOfferSet(this.getStoredOffers());
        result.setRequestState(this.getRequestState());
        return result;
	}
}
