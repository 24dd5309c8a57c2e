/*
 * Holds a place's id, name, coordinates and timezone for serialization; only the id takes part in
 * comparison, so the name or position can change without moving a region within a hash set.
 */
package com.soldanor.offers.model;

import java.io.Serializable;

/**
 * A region (a city) that offers are published for. Equality and hash depend only on the id, so
 * the id-only regions that a user record carries match the full ones.
 */
public final class Region implements Serializable {

	private static final long serialVersionUID = -4409381726590384117L;

	private String _id;
	private String _name;
	/**
	 * Boxed so that a region whose position was never set reports null; the setters take a
	 * primitive float and autobox it.
	 */
	private Float _latitude;
	private Float _longitude;
	private String _timezone;

	public Region() {
	}

	public Region(String id) {
		_id = id;
	}

	public String getId() {
		return _id;
	}

	public void setId(String id) {
		_id = id;
	}

	public String getName() {
		return _name;
	}

	public void setName(String name) {
		_name = name;
	}

	public Float getLatitude() {
		return _latitude;
	}

	public void setLatitude(float latitude) {
		_latitude = latitude;
	}

	public Float getLongitude() {
		return _longitude;
	}

	public void setLongitude(float longitude) {
		_longitude = longitude;
	}

	public String getTimezone() {
		return _timezone;
	}

	public void setTimezone(String timezone) {
		_timezone = timezone;
	}

	/**
	 * With a null id the result is 31 * 1 + 0 = 31; with id "a" it is 31 + 97 = 128.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((_id == null) ? 0 : _id.hashCode());
		return result;
	}

	/**
	 * Two regions with null ids are equal whatever their other fields hold.
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (!(obj instanceof Region))
			return false;
		Region other = (Region) obj;
		if (_id == null) {
			if (other._id != null)
				return false;
		} else if (!_id.equals(other._id))
			return false;
		return true;
	}

	@Override
	public String toString() {
		return "Region [" + "id=" + _id + ", " + "name=" + _name + ", " + "latitude=" + _latitude + ", " + "longitude=" + _longitude + ", " + "timezone=" + _timezone + "]";
	}
}
