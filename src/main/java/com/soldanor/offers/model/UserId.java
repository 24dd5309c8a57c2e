/*
 * Wraps a user identifier string and carries a RequestState for the HasRequestState interface.
 * Identity rests only on the id: equals and hashCode ignore the request state, while clone copies
 * both.
 */
package com.soldanor.offers.model;

import java.io.Serializable;

public class UserId implements Serializable, Cloneable, HasRequestState {

	private static final long serialVersionUID = -3018904339682657201L;

	private String _userId;

	/**
	 * Left out of equals and hashCode, so two UserIds with the same id but different states are
	 * equal.
	 */
	private RequestState _requestState;

	public UserId() {
	}

	public UserId(String userId) {
		this._userId = userId;
	}

	public String getUserId() {
		return _userId;
	}

	public void setUserId(String userId) {
		this._userId = userId;
	}

	@Override
	public boolean equals(Object obj) {
		if (obj == null) {
			return false;
		}
		if (this == obj) {
			return true;
		}
		if (!(obj instanceof UserId)) {
			return false;
		}
		UserId other = (UserId) obj;
		if (_userId == null) {
			if (other._userId != null) {
				return false;
			}
		}
		else if (!_userId.equals(other._userId)) {
			return false;
		}
		return true;
	}

	@Override
	public int hashCode() {
		int result = 17;
		// With a null id the hash is 17*37 = 629.
		result = 37 * result + (_userId == null ? 0 : _userId.hashCode());
		return result;
	}

	@Override
	public Object clone() {
		UserId uid = new UserId(getUserId());
		uid.setRequestState(getRequestState());
		return uid;
	}

	@Override
	public RequestState getRequestState() {
		return _requestState;
	}

	@Override
	public void setRequestState(RequestState requestState) {
		this._requestState = requestState;
	}
}
