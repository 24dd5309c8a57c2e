package com.soldanor.offers.model;

import java.io.Serializable;

/**
 * The identification of a user.
 */
public class TargetUser implements Serializable {
	private String _userId;

	private static final long serialVersionUID = -5355089283826774501L;

	/**
	 * Leaves the id null. Only the setter rejects null, which is why equals and hashCode still
	 * handle a null id.
	 */
	public TargetUser() {
	}

	public TargetUser(String userId) {
		setUserId(userId);
	}

	/**
	 * @return The id of the user.
	 */
	public String getUserId() {
		return _userId;
	}

	/**
	 * Sets the id of the user.
	 * 
	 * @param id
	 *            the id for the user.
	 */
	public void setUserId(String id) {
		if (id == null) {
			throw new IllegalArgumentException("The user id must not be null.");
		}
		_userId = id;
	}

	@Override
	public boolean equals(Object obj) {
		boolean retValue = false;
		if (this == obj) {
			retValue = true;
		} else if (obj == null) {
			retValue = false;
		} else if (!(obj instanceof TargetUser)) {
			retValue = false;
		} else {
			TargetUser other = (TargetUser) obj;

			// Two users with no id set compare equal.
			if (_userId == null) {
				if (other._userId == null) {
					retValue = true;
				}
			} else if (_userId.equals(other._userId)) {
				retValue = true;
			}
		}
		return retValue;
	}

	@Override
	public int hashCode() {
		final int prime = 37;
		int result = 17;
		result = prime * result + ((_userId == null) ? 0 : _userId.hashCode());
		return result;
	}	
}
