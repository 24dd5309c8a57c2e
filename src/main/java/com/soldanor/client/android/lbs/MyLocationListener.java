package com.soldanor.client.android.lbs;

import android.location.Location;

/**
 * This is the callback interface for use by ClientLocationHelper to inform
 * the client of received location updates. 
 * 
 * 
 * @see ClientLocationHelper
 */
public interface MyLocationListener {
	
	/**
	 * The current location has been updated. 
	 * 
	 * @param location The current location
	 */
	public void onLocationChanged(Location location);
	
	/**
	 * Location request timed out.
	 */
	public void onLocationTimeout();
}
