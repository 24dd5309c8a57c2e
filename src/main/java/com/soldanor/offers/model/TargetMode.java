package com.soldanor.offers.model;

/**
 * The possible values for controlling content targeting.
 */
public enum TargetMode {
	/**
	 * Reordering these constants changes their ordinal values and comparison order.
	 */
	AUTO, 

	MANUAL,

	NONE
}
