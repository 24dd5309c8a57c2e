/*
 * Receives UserService events: a user profile that arrived, the id of a newly created user, a
 * modified profile, or an error with its request state, response code and message.
 */
package com.soldanor.client.offers.api;

import com.soldanor.offers.model.RequestState;
import com.soldanor.offers.model.User;
import com.soldanor.offers.model.UserId;

public interface UserServiceListener 
{
	public void onUserReceived( UserService service, User user );
	
	public void onUserCreated( UserService service, UserId userId );
	
	public void onUserModified( UserService service, User user );
	
	public void onUserServiceError( UserService service, RequestState state, int responseCode, String errorMsg );

}
