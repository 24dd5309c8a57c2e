package com.soldanor.client.android.offers.logging;

/**
 * Callback to pass notifications to the caller.
 */
public interface EventsBufferCallback {
	
	  /**
		 * Callback to pass notification to when the server has handled the request.
		 */
	public void handleResponse();
	
	  /**
	   * Handle the exception that was caught during an upload request to the server.
	   * @param exception - failure which occurred when making the request.
	   */
	public void handleException(Exception exception);
}
