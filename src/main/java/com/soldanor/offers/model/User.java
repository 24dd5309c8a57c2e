/*
 * Holds a user's profile: id, birth date, gender, contact and login fields, free-form string
 * attributes, tags, home regions and category preferences, plus a request state. The collection
 * getters return the live collection. The setters copy their input into a new collection, or put
 * in an immutable empty one for null. clone rebuilds the user through those setters, so its
 * collections are new but their elements are shared. equals and hashCode cover every profile field
 * except the password, and neither uses the request state.
 */
package com.soldanor.offers.model;

import java.io.Serializable;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

/**
 * A user is an entity which consumes {@link Offer}s.
 */
public class User implements Serializable, Cloneable, HasRequestState
{
	private String _id;
	/**
	 * Epoch milliseconds; getBirthDate and setBirthDate convert to and from Date, so no caller
	 * holds the stored value.
	 */
	private Long _birthDate;
	/**
	 * Starts as an insertion-ordered map, but setAttributes replaces it with a HashMap copy, after
	 * which iteration no longer follows insertion order.
	 */
	private Map<String, String> attributes = new LinkedHashMap<String, String>();
	private Gender _gender;
	/**
	 * Insertion-ordered sets: duplicates collapse according to each element's equals, and
	 * iteration follows the order in which items were added.
	 */
	private Set<String> _tags = new LinkedHashSet<String>();
	private Set<Region> _homeRegions = new LinkedHashSet<Region>();
	private String _email;
	private String _password;
	private String _anonymousId;
	private String _facebookId;
	private String _firstName;
	private String _lastName;
	/**
	 * UserCategory equality depends only on the category id, so adding two categories with the
	 * same id for different users keeps only the first.
	 */
	private Set<UserCategory> _categories = new LinkedHashSet<UserCategory>();
	private RequestState _requestState;
	
	private static final long serialVersionUID = -5789409648855978714L;

	public String getId() {
		return _id;
	}

	public void setId(String id) {
		_id = id;
	}

	public Date getBirthDate() {
		Date result = null;
		
		if (_birthDate != null) {
			result = new Date(_birthDate.longValue());
		}
		
		return result;
	}

	public void setBirthDate(Date birthDate) {
		
		if (birthDate != null) {
			this._birthDate = birthDate.getTime();
		} else {
			this._birthDate = null;
		}
		
	}

	public Gender getGender() {
		return _gender;
	}

	public void setGender(Gender gender) {
		_gender = gender;
	}

	/**
	 * Returns the stored set itself, so changes made through it change this user. After
	 * setHomeRegions(null) it is an immutable empty set, and adding to it throws
	 * UnsupportedOperationException.
	 */
	public Set<Region> getHomeRegions() {
		return _homeRegions;
	}

	/**
	 * Copies the input, so later changes to c do not reach this user; for example, a list that
	 * holds the same region twice gives a set that holds it once.
	 */
	public void setHomeRegions(Collection<Region> c) {

		if (c != null) {
			_homeRegions = new LinkedHashSet<Region>(c);
		} else {
			_homeRegions = Collections.emptySet();
		}

	}

	public Map<String, String> getAttributes() {
		return attributes;
	}

	/**
	 * Copied into a HashMap; null puts in Collections.emptyMap(), which rejects put.
	 */
	public void setAttributes(Map<String, String> newAttr) {
		if (newAttr != null) {
			attributes = new HashMap<String, String>(newAttr);
		} else {
			attributes = Collections.emptyMap();
		}
	}

	public Set<String> getTags() {
		return _tags;
	}

	public void setTags(Collection<String> c) {

		if (c != null) {
			_tags = new LinkedHashSet<String>(c);
		} else {
			_tags = Collections.emptySet();
		}

	}

	public String getEmail() {
		return _email;
	}

	public void setEmail(String email) {
		_email = email;
	}

	public String getPassword() {
		return _password;
	}

	public void setPassword(String password) {
		_password = password;
	}

	public String getAnonymousId() {
		return _anonymousId;
	}

	public void setAnonymousId(String anonymousId) {
		_anonymousId = anonymousId;
	}

	public String getFacebookId() {
		return _facebookId;
	}

	public void setFacebookId(String facebookId) {
		_facebookId = facebookId;
	}

	public String getFirstName() {
		return _firstName;
	}

	public void setFirstName(String firstName) {
		_firstName = firstName;
	}

	public String getLastName() {
		return _lastName;
	}

	public void setLastName(String lastName) {
		_lastName = lastName;
	}

	/**
	 * Returns the live set, typed as a Collection; the same mutability rules apply as for the
	 * other collection getters.
	 */
	public Collection<UserCategory> getCategories() {
		return _categories;
	}

	public void setCategories(Collection<UserCategory> c) {

		if (c != null) {
			_categories = new LinkedHashSet<UserCategory>(c);
		} else {
			_categories = Collections.emptySet();
		}

	}

    @Override
    public RequestState getRequestState()
    {
        return _requestState;
    }

    @Override
    public void setRequestState(RequestState requestState)
    {
        this._requestState = requestState;
    }
	
	@Override
    public Object clone()
    {
        // Every field goes through its setter, so each collection becomes a new mutable
        // LinkedHashSet or HashMap even when this user holds an immutable empty one. The strings,
        // Region and UserCategory elements are shared, not copied.
        User result = new User();
        result.setAttributes(this.getAttributes());
        result.setBirthDate(this.getBirthDate());
        result.setGender(this.getGender());
        result.setHomeRegions(this.getHomeRegions());
        result.setId(this.getId());
        result.setTags(this.getTags());

        result.setEmail(this.getEmail());
        result.setPassword(this.getPassword());
        result.setAnonymousId(this.getAnonymousId());
        result.setFacebookId(this.getFacebookId());
        result.setFirstName(this.getFirstName());
        result.setLastName(this.getLastName());
        result.setCategories(this.getCategories());

        result.setRequestState(this.getRequestState());
        return result;
    }


	@Override
	public boolean equals(Object obj) {

		if (obj == null)
			return false;
		if (this == obj)
			return true;
		if (!(obj instanceof User))
			return false;

		boolean result = false;

		User other = (User) obj;
		
		// Collections compare by contents, so a HashMap and a LinkedHashMap with the same entries
		// are equal; the password is skipped along with the request state.
		if (attributes == null) {
			if (other.attributes != null)
				return false;
		} else if (!attributes.equals(other.attributes))
			return false;
		
		if (_birthDate == null) {
			if (other._birthDate != null)
				return false;
		} else if (!_birthDate.equals(other._birthDate))
			return false;
		
		if (_gender == null) {
			if (other._gender != null)
				return false;
		} else if (!_gender.equals(other._gender))
			return false;
		
		if (_homeRegions == null) {
			if (other._homeRegions != null)
				return false;
		} else if (!_homeRegions.equals(other._homeRegions))
			return false;
		
		if (_id == null) {
			if (other._id != null)
				return false;
		} else if (!_id.equals(other._id))
			return false;
		
		if (_tags == null) {
			if (other._tags != null)
				return false;
		} else if (!_tags.equals(other._tags))
			return false;

		if (_email == null) {
			if (other._email != null)
				return false;
		} else if (!_email.equals(other._email))
			return false;

		if (_anonymousId == null) {
			if (other._anonymousId != null)
				return false;
		} else if (!_anonymousId.equals(other._anonymousId))
			return false;

		if (_facebookId == null) {
			if (other._facebookId != null)
				return false;
		} else if (!_facebookId.equals(other._facebookId))
			return false;

		if (_firstName == null) {
			if (other._firstName != null)
				return false;
		} else if (!_firstName.equals(other._firstName))
			return false;

		if (_lastName == null) {
			if (other._lastName != null)
				return false;
		} else if (!_lastName.equals(other._lastName))
			return false;

		if (_categories == null) {
			if (other._categories != null)
				return false;
		} else if (!_categories.equals(other._categories))
			return false;
		
		// Not comparing RequestState.

		// If the code got this far, everything must match.
		result = true;
		
		return result;
	}

	@Override
	public int hashCode() {
		// Mixes the same fields that equals compares, using multiplier 37 from seed 17, so equal
		// users hash alike; the password is left out here too.
		final int prime = 37;
		int result = 17;
		result = prime * result + ((_homeRegions == null) ? 0 : _homeRegions.hashCode());
		result = prime * result + ((_id == null) ? 0 : _id.hashCode());
		result = prime * result + ((_birthDate == null) ? 0 : _birthDate.hashCode());
		result = prime * result + ((attributes == null) ? 0 : attributes.hashCode());
		result = prime * result + ((_gender == null) ? 0 : _gender.hashCode());
		result = prime * result + ((_tags == null) ? 0 : _tags.hashCode());
		result = prime * result + ((_email == null) ? 0 : _email.hashCode());
		result = prime * result + ((_anonymousId == null) ? 0 : _anonymousId.hashCode());
		result = prime * result + ((_facebookId == null) ? 0 : _facebookId.hashCode());
		result = prime * result + ((_firstName == null) ? 0 : _firstName.hashCode());
		result = prime * result + ((_lastName == null) ? 0 : _lastName.hashCode());
		result = prime * result + ((_categories == null) ? 0 : _categories.hashCode());
		return result;
	}
}
