/*
 * Describes a publisher by its id, name, merchant and default editorial strategy, plus three sets
 * of applications and partnerships. Each set starts as an empty LinkedHashSet. The setters copy
 * the incoming collection into a new set and turn null into an immutable empty set. Getters return
 * the stored set as a Collection, so callers can add to it directly. equals and hashCode cover
 * every field, including all three sets, so two publishers are equal only when their ids, names,
 * related objects and set contents all match.
 */
package com.soldanor.offers.model;

import java.io.Serializable;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

public final class Publisher implements Serializable, Cloneable {

	private static final long serialVersionUID = 3996087895001985463L;

	private String _id;
	private String _name;
	private Merchant _merchant;
	private EditorialStrategy _defaultEditorialStrategy;
	/**
	 * LinkedHashSet keeps items in the order they were first added and drops any item equal to one
	 * already present.
	 */
	private Set<PublisherApplication> applications = new LinkedHashSet<PublisherApplication>();
	private Set<MerchantPartnership> merchantPartnerships = new LinkedHashSet<MerchantPartnership>();
	private Set<SourcePartnership> sourcePartnerships = new LinkedHashSet<SourcePartnership>();

	public Publisher() {
	}

	public Publisher(String id, String name, Merchant merchant,
			EditorialStrategy defaultEditorialStrategy) {
		// The no-argument constructor has no body; the field initializers still give each set an
		// empty LinkedHashSet before the assignments below.
		this();
		_id = id;
		_name = name;
		_merchant = merchant;
		_defaultEditorialStrategy = defaultEditorialStrategy;
	}

	@Override
	public Object clone() {
		// The clone shares the merchant and editorial strategy objects. It gets its own copies of
		// the three sets, but the elements in them are shared.
		Publisher clone = new Publisher(this.getId(), this.getName(),
				this.getMerchant(), this.getDefaultEditorialStrategy());
		clone.setApplications(this.getApplications());
		clone.setMerchantPartnerships(this.getMerchantPartnerships());
		clone.setSourcePartnerships(this.getSourcePartnerships());
		return clone;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 31;
		result = prime * result + ((_id == null) ? 0 : _id.hashCode());
		result = prime * result + ((_name == null) ? 0 : _name.hashCode());
		result = prime * result
				+ ((_merchant == null) ? 0 : _merchant.hashCode());
		result = prime
				* result
				+ ((_defaultEditorialStrategy == null) ? 0
						: _defaultEditorialStrategy.hashCode());
		result = prime * result
				+ ((applications == null) ? 0 : applications.hashCode());
		result = prime
				* result
				+ ((merchantPartnerships == null) ? 0 : merchantPartnerships
						.hashCode());
		result = prime
				* result
				+ ((sourcePartnerships == null) ? 0 : sourcePartnerships
						.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (!(obj instanceof Publisher))
			return false;
		Publisher other = (Publisher) obj;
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
		if (_merchant == null) {
			if (other._merchant != null)
				return false;
		} else if (!_merchant.equals(other._merchant))
			return false;
		if (_defaultEditorialStrategy == null) {
			if (other._defaultEditorialStrategy != null)
				return false;
		} else if (!_defaultEditorialStrategy
				.equals(other._defaultEditorialStrategy))
			return false;
		if (applications == null) {
			if (other.applications != null)
				return false;
		} else if (!applications.equals(other.applications))
			return false;
		if (merchantPartnerships == null) {
			if (other.merchantPartnerships != null)
				return false;
		} else if (!merchantPartnerships.equals(other.merchantPartnerships))
			return false;
		if (sourcePartnerships == null) {
			if (other.sourcePartnerships != null)
				return false;
		} else if (!sourcePartnerships.equals(other.sourcePartnerships))
			return false;
		return true;
	}

	public String getId() {
		return _id;
	}

	/**
	 * Applications already linked to this publisher keep the id they cached when setPublisher was
	 * called on them, so changing the id here does not update them.
	 */
	public void setId(String id) {
		_id = id;
	}

	public String getName() {
		return _name;
	}

	public void setName(String name) {
		_name = name;
	}

	public Merchant getMerchant() {
		return _merchant;
	}

	public void setMerchant(Merchant merchant) {
		_merchant = merchant;
	}

	public Collection<PublisherApplication> getApplications() {
		return this.applications;
	}

	/**
	 * Null gives an immutable empty set, so a later add through getApplications throws
	 * UnsupportedOperationException until a non-null collection is set.
	 */
	public void setApplications(Collection<PublisherApplication> apps) {
		if (apps == null)
			this.applications = Collections.<PublisherApplication> emptySet();
		else
			this.applications = new LinkedHashSet<PublisherApplication>(apps);
	}

	public Collection<MerchantPartnership> getMerchantPartnerships() {
		return this.merchantPartnerships;
	}

	public void setMerchantPartnerships(Collection<MerchantPartnership> mps) {
		if (mps == null)
			this.merchantPartnerships = Collections
					.<MerchantPartnership> emptySet();
		else
			this.merchantPartnerships = new LinkedHashSet<MerchantPartnership>(
					mps);
	}

	public Collection<SourcePartnership> getSourcePartnerships() {
		return this.sourcePartnerships;
	}

	public void setSourcePartnerships(Collection<SourcePartnership> sps) {
		if (sps == null)
			this.sourcePartnerships = Collections
					.<SourcePartnership> emptySet();
		else
			this.sourcePartnerships = new LinkedHashSet<SourcePartnership>(sps);
	}

	public EditorialStrategy getDefaultEditorialStrategy() {
		return _defaultEditorialStrategy;
	}

	public void setDefaultEditorialStrategy(
			EditorialStrategy defaultEditorialStrategy) {
		_defaultEditorialStrategy = defaultEditorialStrategy;
	}
}
