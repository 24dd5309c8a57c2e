/*
 * Holds one user's login details: either an email and password pair or a Facebook id and token,
 * tagged by a CredentialsType. Instances are mutable beans. The copy constructor and clone both
 * build a new object holding the same field references. equals and hashCode use all five fields,
 * so two credentials match only when type, email, password, Facebook id and token all agree.
 */
package com.soldanor.offers.model;

import java.io.Serializable;

public class UserCredentials implements Serializable, Cloneable {

	/**
	 * Selects which pair of fields is meaningful; nothing in this class checks that the other pair
	 * is empty.
	 */
	public enum CredentialsType {
		EMAIL,
		FACEBOOK
	}

	private static final long serialVersionUID = -6025591775791147699L;

	private CredentialsType _type;
	private String _email;
	private String _password;
	private String _facebookId;
	private String _facebookToken;

	public UserCredentials() {
	}

	/**
	 * Copies through the getters, so the Strings and the enum are shared with c; a null c throws
	 * NullPointerException.
	 */
	public UserCredentials(UserCredentials c) {
		_type = c.getType();
		_email = c.getEmail();
		_password = c.getPassword();
		_facebookId = c.getFacebookId();
		_facebookToken = c.getFacebookToken();
	}

	/**
	 * Sets only the type; all four credential strings start null.
	 */
	public UserCredentials(CredentialsType t) {
		_type = t;
	}

	public CredentialsType getType() {
		return _type;
	}

	public void setType(CredentialsType type) {
		this._type = type;
	}

	public String getEmail() {
		return _email;
	}

	public void setEmail(String email) {
		this._email = email;
	}

	public String getPassword() {
		return _password;
	}

	public void setPassword(String password) {
		this._password = password;
	}

	public String getFacebookId() {
		return _facebookId;
	}

	public void setFacebookId(String facebookId) {
		this._facebookId = facebookId;
	}

	public String getFacebookToken() {
		return _facebookToken;
	}

	public void setFacebookToken(String facebookToken) {
		this._facebookToken = facebookToken;
	}

	@Override
	public boolean equals(Object obj) {
		if (obj == null) {
			return false;
		}
		if (this == obj) {
			return true;
		}
		if (!(obj instanceof UserCredentials)) {
			return false;
		}

		// Each field is compared null-aware: two nulls match, a null and a non-null differ,
		// otherwise String or enum equals decides.
		UserCredentials other = (UserCredentials) obj;
		if (_email == null) {
			if (other._email != null) {
				return false;
			}
		}
		else if (!_email.equals(other._email)) {
			return false;
		}
		if (_facebookId == null) {
			if (other._facebookId != null) {
				return false;
			}
		}
		else if (!_facebookId.equals(other._facebookId)) {
			return false;
		}
		if (_facebookToken == null) {
			if (other._facebookToken != null) {
				return false;
			}
		}
		else if (!_facebookToken.equals(other._facebookToken)) {
			return false;
		}
		if (_password == null) {
			if (other._password != null) {
				return false;
			}
		}
		else if (!_password.equals(other._password)) {
			return false;
		}
		if (_type == null) {
			if (other._type != null) {
				return false;
			}
		}
		else if (!_type.equals(other._type)) {
			return false;
		}
		return true;
	}

	@Override
	public int hashCode() {
		// Folds the same five fields as equals with multiplier 37 and a null counting as 0; with
		// every field null the result is 17*37^5 = 1178847269.
		int result = 17;
		result = 37 * result + (_email == null ? 0 : _email.hashCode());
		result = 37 * result + (_facebookId == null ? 0 : _facebookId.hashCode());
		result = 37 * result + (_facebookToken == null ? 0 : _facebookToken.hashCode());
		result = 37 * result + (_password == null ? 0 : _password.hashCode());
		result = 37 * result + (_type == null ? 0 : _type.hashCode());
		return result;
	}

	@Override
	public Object clone() {
		// Builds a fresh instance through setters rather than super.clone, so no
		// CloneNotSupportedException can arise.
		UserCredentials uc = new UserCredentials(getType());
		uc.setEmail(getEmail());
		uc.setFacebookId(getFacebookId());
		uc.setFacebookToken(getFacebookToken());
		uc.setPassword(getPassword());
		uc.setType(getType());
		return uc;
	}
}
