package com.soldanor.offers.model;

/**
 * Declaration order fixes ordinal() and compareTo; reordering changes both.
 */
public enum OfferState {

	ACTIVE,
	PENDING,
	PAUSED,
	/** Offer no longer available, gone. */
	TERMINATED,
	/** Offer sold out */
	SOLD_OUT,
	/** Offer expired */
	EXPIRED;
}
