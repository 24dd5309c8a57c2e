/*
 * Serializable value object holding a merchant's contact and display details, a Text description
 * and the Source it came from. Every field starts null and is filled through its setter, so a new
 * instance holds nothing until populated. equals, hashCode and toString walk the same nine fields
 * in the same order, which keeps equal merchants hashing alike. A field added to one of the three
 * methods must be added to the other two.
 */
package com.soldanor.offers.model;

import java.io.Serializable;

/**
 * The merchant that an offer is from. Equality and hash cover every field.
 */
public final class Merchant implements Serializable {

	/**
	 * Fixed stream version; changing it makes merchants serialized before the change fail to load
	 * with an InvalidClassException.
	 */
	private static final long serialVersionUID = -7783520469127305519L;

	private String _id;
	private String _name;
	private String _category;
	private String _phone;
	private String _email;
	private String _uri;
	private String _iconUri;
	/**
	 * Compared and hashed through Text's own equals and hashCode, so two merchants match only if
	 * their descriptions compare equal by that type's rules.
	 */
	private Text _description;
	private Source _source;

	public Merchant() {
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

	public String getCategory() {
		return _category;
	}

	public void setCategory(String category) {
		_category = category;
	}

	public String getPhone() {
		return _phone;
	}

	public void setPhone(String phone) {
		_phone = phone;
	}

	public String getEmail() {
		return _email;
	}

	public void setEmail(String email) {
		_email = email;
	}

	public String getUri() {
		return _uri;
	}

	public void setUri(String uri) {
		_uri = uri;
	}

	public String getIconUri() {
		return _iconUri;
	}

	public void setIconUri(String iconUri) {
		_iconUri = iconUri;
	}

	public Text getDescription() {
		return _description;
	}

	public void setDescription(Text description) {
		_description = description;
	}

	public Source getSource() {
		return _source;
	}

	public void setSource(Source source) {
		_source = source;
	}

	/**
	 * Folds each field in as result = 31 * result + h, and a null field adds 0; the int arithmetic
	 * may overflow and wrap, which does no harm to a hash. Every field is mutable and hashed, so
	 * changing one while the merchant sits in a HashSet or as a HashMap key leaves it filed under
	 * its old hash.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((_id == null) ? 0 : _id.hashCode());
		result = prime * result + ((_name == null) ? 0 : _name.hashCode());
		result = prime * result + ((_category == null) ? 0 : _category.hashCode());
		result = prime * result + ((_phone == null) ? 0 : _phone.hashCode());
		result = prime * result + ((_email == null) ? 0 : _email.hashCode());
		result = prime * result + ((_uri == null) ? 0 : _uri.hashCode());
		result = prime * result + ((_iconUri == null) ? 0 : _iconUri.hashCode());
		result = prime * result + ((_description == null) ? 0 : _description.hashCode());
		result = prime * result + ((_source == null) ? 0 : _source.hashCode());
		return result;
	}

	/**
	 * instanceof is enough here because the class is final, so no subclass can make the comparison
	 * one-sided; each field pair matches when both are null or when equals holds.
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (!(obj instanceof Merchant))
			return false;
		Merchant other = (Merchant) obj;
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
		if (_category == null) {
			if (other._category != null)
				return false;
		} else if (!_category.equals(other._category))
			return false;
		if (_phone == null) {
			if (other._phone != null)
				return false;
		} else if (!_phone.equals(other._phone))
			return false;
		if (_email == null) {
			if (other._email != null)
				return false;
		} else if (!_email.equals(other._email))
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
		if (_description == null) {
			if (other._description != null)
				return false;
		} else if (!_description.equals(other._description))
			return false;
		if (_source == null) {
			if (other._source != null)
				return false;
		} else if (!_source.equals(other._source))
			return false;
		return true;
	}

	@Override
	public String toString() {
		return "Merchant [" + "id=" + _id + ", " + "name=" + _name + ", " + "category=" + _category + ", " + "phone=" + _phone + ", " + "email=" + _email + ", " + "uri=" + _uri + ", " + "iconUri=" + _iconUri + ", " + "description=" + _description + ", " + "source=" + _source + "]";
	}
}
