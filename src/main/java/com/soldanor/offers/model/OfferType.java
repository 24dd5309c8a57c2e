/*
 * Names the two kinds an offer can be: PREPAID or POS.
 */
package com.soldanor.offers.model;

public enum OfferType {

	PREPAID,
	POS;
}
