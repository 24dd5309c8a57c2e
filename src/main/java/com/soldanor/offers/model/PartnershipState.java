package com.soldanor.offers.model;

/**
 * Declaration order fixes ordinal() and compareTo; reordering changes both.
 */
public enum PartnershipState {

	/** Partnership currently active */
	ACTIVE,
	/** Partnership not in effect */
	INACTIVE;
}
