/*
 * Records that a user kept an offer, with when it was stored, a quantity, a detail URI and a
 * request state. The offer is required and must have an id; the user, date, quantity and URI may
 * be null. The user and offer ids are copied when those objects are set. Equality and hashing look
 * only at the offer, quantity and stored date, so the user, URI and request state do not affect
 * them.
 */
package com.soldanor.offers.model;

import java.io.Serializable;
import java.util.Date;

/**
 * A storage container for an {@link Offer} associated with a {@link User}.
 */
public class StoredOffer implements Serializable, Cloneable, HasRequestState
{
    private User _user;
    private Offer _offer;
    /**
     * Kept as epoch milliseconds, so a Date that a caller passes in or gets back is never the
     * stored value.
     */
    private Long _storedDate;
    private Integer _quantity;
    private String _detailURI;
    private RequestState _requestState;

    private String _userId;
    private String _offerId;
	
	private static final long serialVersionUID = -274865787424171177L;

	public StoredOffer() {
	}
	
	public StoredOffer(User user, Offer offer)
	{
		this.setUser(user);
		this.setOffer(offer);
	}
	
	/**
	 * quantity is a primitive int here and is boxed on its way to setQuantity, so this constructor
	 * cannot be given a null quantity.
	 */
	public StoredOffer(User user, Offer offer, Date storedDate, int quantity, String detailURI)
	{
		this.setUser(user);
		this.setOffer(offer);
		this.setStoredDate(storedDate);
		this.setQuantity(quantity);
		this.setDetailURI(detailURI);
	}

	public User getUser() {
		return _user;
	}
	
	/**
	 * A null user is stored as given, but _userId is then left unchanged, because the id is read
	 * only from a non-null user.
	 */
	public void setUser(User user) {
		_user = user;
		if(user != null){
			_userId = user.getId();
		}
		
	}
	
	public Offer getOffer() {
		return _offer;
	}
	
	public void setOffer(Offer offer) {
		if (offer == null)
		{
			throw new IllegalArgumentException("Offer must not be null.");
		}
		if (offer.getId() == null)
		{
			throw new IllegalArgumentException("Offer id must not be null.");
		}
		_offer = offer;
		_offerId = offer.getId();
	}
	
	/**
	 * Returns a new Date on each call, or null when no date is set; for example, a stored value of
	 * 1000 gives a Date one second after the epoch.
	 */
	public Date getStoredDate() {
		Date result = null;
		
		if (_storedDate != null) {
			result = new Date(_storedDate.longValue());
		}
		
		return result;
	}
	
	public void setStoredDate(Date storedDate) {
		if (storedDate != null) {
			this._storedDate = storedDate.getTime();
		} else {
			this._storedDate = null;
		}
	}
	
	public Integer getQuantity() {
		return _quantity;
	}
		
	public void setQuantity(Integer quantity) {
		_quantity = quantity;
	}

	public String getDetailURI() {
		return _detailURI;
	}

	public void setDetailURI(String detailURI) {
		_detailURI = detailURI;
	}
	
    @Override
    public RequestState getRequestState() {
        return _requestState;
    }

    @Override
    public void setRequestState(RequestState requestState) {
        this._requestState = requestState;
    }
	
	@Override
	public boolean equals(Object obj) {
		if (obj == null)
			return false;
		if (this == obj)
			return true;
		if (!(obj instanceof StoredOffer))
			return false;

		boolean result = false;

		StoredOffer other = (StoredOffer) obj;
		
		if (_offer == null) {
			if (other._offer != null)
				return false;
		} else if (!_offer.equals(other._offer))
			return false;

		if (_quantity == null) {
			if (other._quantity != null)
				return false;
		} else if (!_quantity.equals(other._quantity))
			return false;

		if (_storedDate == null) {
			if (other._storedDate != null)
				return false;
		} else if (!_storedDate.equals(other._storedDate))
			return false;

		// If the code got this far, everything must match.
		result = true;
		
		return result;
	}

	@Override
	public int hashCode() {
		final int prime = 37;
		int result = 17;
		result = prime * result + ((_quantity == null) ? 0 : _quantity.hashCode());
		result = prime * result + ((_storedDate == null) ? 0 : _storedDate.hashCode());
		result = prime * result + ((_offer == null) ? 0 : _offer.hashCode());
		return result;
	}

	@Override
	public Object clone()
	{
		// The quantity goes through setQuantity below rather than this constructor, whose int
		// parameter would throw NullPointerException when unboxing a null Integer. User and Offer
		// objects are shared with the copy, not duplicated.
		StoredOffer result = new StoredOffer(this.getUser(),
											this.getOffer(),
											this.getStoredDate(),
											0,
											this.getDetailURI());
		result.setQuantity(this.getQuantity());
		result.setRequestState(getRequestState());
		return result;
	}
}
