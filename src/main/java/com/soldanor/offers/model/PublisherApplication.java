/*
 * Ties an application id and an optional description to a publisher. setPublisher rejects a null
 * publisher or one without an id, and it caches that id. equals and hashCode compare the cached
 * id, the application id and the description, not the Publisher object, so they never walk the
 * publisher's own sets.
 */
package com.soldanor.offers.model;

import java.io.Serializable;

public class PublisherApplication implements Serializable, Cloneable {

	private static final long serialVersionUID = 2333604591053229062L;
	
	private String _appId;
	private Publisher _publisher;
	private String _publisherId;
	private String _description;
	
	public PublisherApplication() {
	}

	/**
	 * Both setters validate, so this throws IllegalArgumentException when the publisher, its id or
	 * the application id is null.
	 */
	public PublisherApplication(Publisher publisher, String appId) {
		setPublisher(publisher);
		setApplicationId(appId);
	}

	public PublisherApplication(Publisher publisher, String appId, String description) {
		this(publisher, appId);
		// The description is stored without a check and may be null.
		_description = description;
	}

	public String getApplicationId() {
		return _appId;
	}
	
	public void setApplicationId(String appId) {
		if (appId == null)
			throw new IllegalArgumentException("Application ID must not be null.");
		_appId = appId;
	}

	public String getDescription() {
		return _description;
	}

	public void setDescription(String description) {
		_description = description;
	}
	
	public Publisher getPublisher() {
		return _publisher;
	}

	public void setPublisher(Publisher publisher) {
		if (publisher == null)
			throw new IllegalArgumentException("The publisher must not be null.");
		if (publisher.getId() == null)
			throw new IllegalArgumentException("The publisher ID must not be null.");
		_publisher = publisher;
		// equals and hashCode read this copy, so a later setId on the publisher is not reflected
		// here.
		_publisherId = _publisher.getId(); // synchronize
	}
	
	//
	// Class API
	//

	@Override
	public Object clone() {
		// Goes through the validating constructor, so an instance left empty by the no-argument
		// constructor throws IllegalArgumentException here; the clone shares the same Publisher
		// object.
		return new PublisherApplication(this.getPublisher(), this.getApplicationId(), this.getDescription());
	}

	@Override
	public boolean equals(Object obj) {
		if (obj == null)
			return false;
		if (this == obj)
			return true;
		if (!(obj instanceof PublisherApplication))
			return false;
		PublisherApplication other = (PublisherApplication) obj;

		if (_appId == null) {
			if (other._appId != null)
				return false;
		} else if (!_appId.equals(other._appId))
			return false;
		if (_publisherId == null) {
			if (other._publisherId != null)
				return false;
		} else if (!_publisherId.equals(other._publisherId))
			return false;
		if (_description == null) {
			if (other._description != null)
				return false;
		} else if (!_description.equals(other._description))
			return false;
		return true;
	}

	@Override
	public int hashCode() {
		final int prime = 37;
		int result = 17;
		result = prime * result + ((_appId == null) ? 0 : _appId.hashCode());
		result = prime * result + ((_publisherId == null) ? 0 : _publisherId.hashCode());
		result = prime * result + ((_description == null) ? 0 : _description.hashCode());
		return result;
	}
}
