/*
 * Receives results from a RegionService: either the region set that arrived, or an error with its
 * request state, response code and message.
 */
package com.soldanor.client.offers.api;

import com.soldanor.offers.model.RegionSet;
import com.soldanor.offers.model.RequestState;

public interface RegionServiceListener 
{
	public void onRegionSetReceived( RegionService service, RegionSet regions );

	public void onRegionServiceError( RegionService service, RequestState state, int responseCode, String errorMsg );

}
