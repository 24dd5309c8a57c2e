/*
 * Mutable serializable record of a place's address, contact details and coordinates. Every field
 * starts null and is filled through its setter. equals and hashCode both cover the same ten
 * fields, each null-aware, so two instances built from the same values act as the same key in maps
 * and sets. toString lists every field and prints null for those never set.
 */
package com.soldanor.offers.model;

import java.io.Serializable;

/**
 * A place where an offer can be redeemed. Equality and hash cover every field.
 */
public final class Location implements Serializable {

	/**
	 * Fixed stream version id; Java serialization refuses to read back an instance written with a
	 * different one.
	 */
	private static final long serialVersionUID = 6620563311294836205L;

	private String _id;
	private String _address;
	private String _city;
	private String _state;
	private String _postalCode;
	private String _mapURL;
	/**
	 * Boxed, so it stays null until its setter runs, and the getter then returns null.
	 */
	private Float _latitude;
	private Float _longitude;
	private String _tel;
	private String _URL;

	public Location() {
	}

	public String getId() {
		return _id;
	}

	public void setId(String id) {
		_id = id;
	}

	public String getAddress() {
		return _address;
	}

	public void setAddress(String address) {
		_address = address;
	}

	public String getCity() {
		return _city;
	}

	public void setCity(String city) {
		_city = city;
	}

	public String getState() {
		return _state;
	}

	public void setState(String state) {
		_state = state;
	}

	public String getPostalCode() {
		return _postalCode;
	}

	public void setPostalCode(String postalCode) {
		_postalCode = postalCode;
	}

	public String getMapURL() {
		return _mapURL;
	}

	public void setMapURL(String mapURL) {
		_mapURL = mapURL;
	}

	public Float getLatitude() {
		return _latitude;
	}

	/**
	 * The primitive argument is boxed, so once set, the latitude cannot be cleared back to null
	 * through this setter.
	 */
	public void setLatitude(float latitude) {
		_latitude = latitude;
	}

	public Float getLongitude() {
		return _longitude;
	}

	public void setLongitude(float longitude) {
		_longitude = longitude;
	}

	public String getTel() {
		return _tel;
	}

	public void setTel(String tel) {
		_tel = tel;
	}

	public String getURL() {
		return _URL;
	}

	public void setURL(String URL) {
		_URL = URL;
	}

	@Override
	public int hashCode() {
		// Each step multiplies by 31 and adds the field's hash, using 0 for null; with every field
		// null the result is 31 to the tenth power, wrapped to int. Fields are mutable, so
		// changing one after the instance is stored in a hash-based collection leaves it under its
		// old hash.
		final int prime = 31;
		int result = 1;
		result = prime * result + ((_id == null) ? 0 : _id.hashCode());
		result = prime * result + ((_address == null) ? 0 : _address.hashCode());
		result = prime * result + ((_city == null) ? 0 : _city.hashCode());
		result = prime * result + ((_state == null) ? 0 : _state.hashCode());
		result = prime * result + ((_postalCode == null) ? 0 : _postalCode.hashCode());
		result = prime * result + ((_mapURL == null) ? 0 : _mapURL.hashCode());
		result = prime * result + ((_latitude == null) ? 0 : _latitude.hashCode());
		result = prime * result + ((_longitude == null) ? 0 : _longitude.hashCode());
		result = prime * result + ((_tel == null) ? 0 : _tel.hashCode());
		result = prime * result + ((_URL == null) ? 0 : _URL.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// The class is final, so instanceof admits only Location itself, and equals stays
		// symmetric.
		if (!(obj instanceof Location))
			return false;
		Location other = (Location) obj;
		if (_id == null) {
			if (other._id != null)
				return false;
		} else if (!_id.equals(other._id))
			return false;
		if (_address == null) {
			if (other._address != null)
				return false;
		} else if (!_address.equals(other._address))
			return false;
		if (_city == null) {
			if (other._city != null)
				return false;
		} else if (!_city.equals(other._city))
			return false;
		if (_state == null) {
			if (other._state != null)
				return false;
		} else if (!_state.equals(other._state))
			return false;
		if (_postalCode == null) {
			if (other._postalCode != null)
				return false;
		} else if (!_postalCode.equals(other._postalCode))
			return false;
		if (_mapURL == null) {
			if (other._mapURL != null)
				return false;
		} else if (!_mapURL.equals(other._mapURL))
			return false;
		// Float.equals compares bit patterns, so NaN equals NaN while 0.0f and -0.0f are unequal.
		if (_latitude == null) {
			if (other._latitude != null)
				return false;
		} else if (!_latitude.equals(other._latitude))
			return false;
		if (_longitude == null) {
			if (other._longitude != null)
				return false;
		} else if (!_longitude.equals(other._longitude))
			return false;
		if (_tel == null) {
			if (other._tel != null)
				return false;
		} else if (!_tel.equals(other._tel))
			return false;
		if (_URL == null) {
			if (other._URL != null)
				return false;
		} else if (!_URL.equals(other._URL))
			return false;
		return true;
	}

	@Override
	public String toString() {
		// Unset fields print as "null", e.g. "Location [id=null, address=null, ...]".
		return "Location [" + "id=" + _id + ", " + "address=" + _address + ", " + "city=" + _city + ", " + "state=" + _state + ", " + "postalCode=" + _postalCode + ", " + "mapURL=" + _mapURL + ", " + "latitude=" + _latitude + ", " + "longitude=" + _longitude + ", " + "tel=" + _tel + ", " + "URL=" + _URL + "]";
	}
}
