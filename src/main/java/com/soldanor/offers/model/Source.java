/*
 * Serializable value object for the origin of an offer or merchant: id, name, description, link
 * and icon link. All five fields are strings that start null and feed equals, hashCode and
 * toString in the same order, so a field added to one method must be added to all three.
 */
package com.soldanor.offers.model;

import java.io.Serializable;

/**
 * The source that an offer or a merchant comes from. Equality and hash cover every field.
 */
public final class Source implements Serializable {

	private static final long serialVersionUID = 2958127004623981652L;

	private String _id;
	private String _name;
	private String _description;
	private String _uri;
	private String _iconUri;

	public Source() {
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

	public String getDescription() {
		return _description;
	}

	public void setDescription(String description) {
		_description = description;
	}

	public String getUri() {
		return _uri;
	}

	public void setURI(String uri) {
		_uri = uri;
	}

	public String getIconUri() {
		return _iconUri;
	}

	public void setIconURI(String iconUri) {
		_iconUri = iconUri;
	}

	/**
	 * Each field adds result = 31 * result + h, and nulls count as 0; since every field is mutable
	 * and hashed, a Source must not be changed while it is used as a key in a hash-based
	 * collection.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((_id == null) ? 0 : _id.hashCode());
		result = prime * result + ((_name == null) ? 0 : _name.hashCode());
		result = prime * result + ((_description == null) ? 0 : _description.hashCode());
		result = prime * result + ((_uri == null) ? 0 : _uri.hashCode());
		result = prime * result + ((_iconUri == null) ? 0 : _iconUri.hashCode());
		return result;
	}

	/**
	 * The class is final, so the instanceof test works the same in both directions; fields match
	 * when both are null or when their case-sensitive string equals holds.
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (!(obj instanceof Source))
			return false;
		Source other = (Source) obj;
		if (_id == null) {
			if (other._id != null)
				return false;
		} else if (!_id.equals(other._id))
			return false;
		if (_name == null) {
			if (other._name != null)
				return false;
		} else if (!_name.equals(other._name))
			return false;
		if (_description == null) {
			if (other._description != null)
				return false;
		} else if (!_description.equals(other._description))
			return false;
		if (_uri == null) {
			if (other._uri != null)
				return false;
		} else if (!_uri.equals(other._uri))
			return false;
		if (_iconUri == null) {
			if (other._iconUri != null)
				return false;
		} else if (!_iconUri.equals(other._iconUri))
			return false;
		return true;
	}

	@Override
	public String toString() {
		return "Source [" + "id=" + _id + ", " + "name=" + _name + ", " + "description=" + _description + ", " + "uri=" + _uri + ", " + "iconUri=" + _iconUri + "]";
	}
}
