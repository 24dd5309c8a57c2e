package com.soldanor.client.offers.api;

import com.soldanor.offers.model.RequestState;
import com.soldanor.offers.model.User;
import com.soldanor.offers.model.UserCredentials;
import com.soldanor.offers.model.UserId;

import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Base for user account operations. Listeners are kept in insertion order, and duplicates are
 * ignored.
 */
public abstract class UserService
{
	/**
	 * Not guarded by the lock, so threads that share it need their own ordering.
	 */
	private String m_id;
	
	private Set<UserServiceListener> m_listeners = new LinkedHashSet<UserServiceListener>();


	public synchronized void addListener( UserServiceListener listener ) {
		m_listeners.add( listener );
	}

	public synchronized void removeListener( UserServiceListener listener ) {
		m_listeners.remove( listener );
	}

	/**
	 * Runs on the caller's thread under this lock, in registration order. A listener must not add
	 * or remove listeners inside a callback, or the iterator throws
	 * ConcurrentModificationException.
	 */
	protected synchronized void callOnUserReceived( User user )
	{
		Iterator<UserServiceListener> iter = m_listeners.iterator();
		while ( iter.hasNext() ) {
			iter.next().onUserReceived( this, user );
		}
	}

	/**
	 * Same delivery rules as callOnUserReceived.
	 */
	protected synchronized void callOnUserCreated( UserId userId )
	{
		Iterator<UserServiceListener> iter = m_listeners.iterator();
		while ( iter.hasNext() ) {
			iter.next().onUserCreated( this, userId );
		}
	}

	/**
	 * Same delivery rules as callOnUserReceived.
	 */
	protected synchronized void callOnUserModified( User user )
	{
		Iterator<UserServiceListener> iter = m_listeners.iterator();
		while ( iter.hasNext() ) {
			iter.next().onUserModified( this, user );
		}
	}

	/**
	 * State, code and message are passed unchanged to every listener, in registration order.
	 */
	protected synchronized void callOnUserServiceError( RequestState state, int responseCode, String errorMsg )
	{
		Iterator<UserServiceListener> iter = m_listeners.iterator();
		while ( iter.hasNext() ) {
			iter.next().onUserServiceError( this, state, responseCode, errorMsg );
		}
	}

	public void setId(String id) {
		m_id = id;
	}
	public String getId() {
		return m_id;
	}

	// **************************************************************
	
	/**
	 * Process the creation of a new user on the API services.
	 * @param parameters The query parameters to be used for the request
	 * @param user The user to be created on the server
	 */
	public abstract void createUser( final ClientQueryParameters parameters, final User user );

	/**
	 * Process the sign-in of the user on the API services.
	 * @param credentials The user credentials to be used for signing in an existing user
	 */
	public abstract void signInUser( final ClientQueryParameters parameters, final UserCredentials credentials );

	/**
	 * Process the modification of an existing user on the API services.
	 * @param credentials The user credentials to use for authentication
	 * @param user The user profile to be modified on the server
	 */
	public abstract void modifyUser( final ClientQueryParameters parameters, final UserCredentials credentials, final User user, boolean clearPassword );

	/**
	 * Retrieves the user profile from the API services
	 * @param id The unique user identifier
	 */
	public abstract void queryUserById( String id );

}
