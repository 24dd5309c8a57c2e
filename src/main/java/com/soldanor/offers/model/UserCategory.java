/*
 * Pairs a user with a category id to record a preference. The user must be non-null and the
 * category id non-empty, and the user's id is copied when the user is set. Equality and hashing
 * depend only on the category id, so two users' preferences for the same category are equal.
 */
package com.soldanor.offers.model;

import java.io.Serializable;

/**
 * Represents a preference a user may have for a particular category.
 */
public class UserCategory implements Serializable, Cloneable {
	private User _user;
	private String _categoryId;

	/**
	 * Copied from the user in setUser and read only by toString; it is null if that user had no
	 * id.
	 */
	private String _userId;

	private static final long serialVersionUID = 7233387734482245139L;

	public UserCategory() {
	}

	public UserCategory(User user, String categoryId) {
		setUser(user);
		setCategoryId(categoryId);
	}

	public User getUser() {
		return _user;
	}

	public void setUser(User user) {
		if (user == null) {
			throw new IllegalArgumentException("User must not be null.");
		}
		_user = user;
		_userId = user.getId();
	}

	public String getCategoryId() {
		return _categoryId;
	}

	public void setCategoryId(String categoryId) {
		if (categoryId == null) {
			throw new IllegalArgumentException("Category id must not be null.");
		}
		// An empty string is rejected as well as null, so a category id that has been set always
		// has at least one character.
		if (categoryId.length() == 0) {
			throw new IllegalArgumentException("Category id must not be empty.");
		}
		_categoryId = categoryId;
	}

	@Override
	public Object clone() {
		// The copy shares the same User object. On an instance made with the default constructor,
		// setUser throws IllegalArgumentException here.
		return new UserCategory(this.getUser(), this.getCategoryId());
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (!(obj instanceof UserCategory))
			return false;
		UserCategory other = (UserCategory) obj;
		if (_categoryId == null) {
			if (other._categoryId != null)
				return false;
		} else if (!_categoryId.equals(other._categoryId))
			return false;
		return true;
	}

	/**
	 * The hash code for a UserCategory depends solely on its _categoryId.
	 */
	@Override
	public int hashCode() {
		final int prime = 37;
		int result = 17;
		result = prime * result + ((_categoryId == null) ? 0 : _categoryId.hashCode());
		return result;
	}

    @Override
    public String toString()
    {
        return "UserCategory [_userId=" + _userId + ", _categoryId="
                + _categoryId + "]";
    }
	
	
}
