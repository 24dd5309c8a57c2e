/*
 * Links one offer to one category id, keeping both the Offer object and, separately, its id.
 * setOffer copies the offer's id into its own field when it is called. equals and hashCode use
 * only that id and the category id, so two links holding different Offer objects with the same ids
 * are equal.
 */
package com.soldanor.offers.model;

import java.io.Serializable;

public class OfferCategory implements Serializable, Cloneable {

	private static final long serialVersionUID = -1164569545628204404L;
	
	private String _offerId;
	private String _categoryId;
	private Offer _offer;
	
	public OfferCategory() {
	}

	/**
	 * Goes through both setters, so a null offer or a null category id throws
	 * IllegalArgumentException here.
	 */
	public OfferCategory(Offer o, String categoryId) {
		setOffer(o);
		setCategoryId(categoryId);
	}
	
	public Offer getOffer() {
		return _offer;
	}

	public void setOffer(Offer o) {
		if (o == null)
			throw new IllegalArgumentException("Offer must not be null.");
		_offer = o;
		// The id is read once here; a later change to the offer's own id is not seen by equals or
		// hashCode until setOffer is called again.
		_offerId = o.getId();
	}

	public String getCategoryId() {
		return _categoryId;
	}

	public void setCategoryId(String categoryId) {
		if (categoryId == null)
			throw new IllegalArgumentException("Category id must not be null.");
		_categoryId = categoryId;
	}
	
	//
	// Class API
	//
	
	@Override
	public Object clone() {
		// Rebuilds through the validating constructor, so an instance made with the no-argument
		// constructor and never filled throws IllegalArgumentException here; the clone shares the
		// same Offer object.
		return new OfferCategory(getOffer(), getCategoryId());
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (!(obj instanceof OfferCategory))
			return false;
		OfferCategory other = (OfferCategory) obj;
		if (_categoryId == null) {
			if (other._categoryId != null)
				return false;
		} else if (!_categoryId.equals(other._categoryId))
			return false;
		if (_offerId == null) {
			if (other._offerId != null)
				return false;
		} else if (!_offerId.equals(other._offerId))
			return false;
		return true;
	}

	@Override
	public int hashCode() {
		final int prime = 37;
		// With both ids null the result is 37 * (37 * 17) = 23273.
		int result = 17;
		result = prime * result + ((_categoryId == null) ? 0 : _categoryId.hashCode());
		result = prime * result + ((_offerId == null) ? 0 : _offerId.hashCode());
		return result;
	}

	@Override
	public String toString() {
		return "OfferCategory [_offerId=" + _offerId + ", _categoryId=" + _categoryId + ", _offer=" + _offer + "]";
	}
	

}
