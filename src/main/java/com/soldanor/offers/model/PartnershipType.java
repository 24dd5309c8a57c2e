/*
 * Says whether a partnership is EXCLUSIVE or NON_EXCLUSIVE.
 */
package com.soldanor.offers.model;

public enum PartnershipType {

	EXCLUSIVE,
	NON_EXCLUSIVE;
}
