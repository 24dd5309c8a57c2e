package com.soldanor.client.android.offers.logging;

import android.util.Log;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.StatusLine;
import org.apache.http.client.ResponseHandler;

/**
 * Handler for the response received when making a log request to the Logging
 * Server
 */
public class EventsBufferRspHndlr implements ResponseHandler<Class<Void>> {
	private static final String CLASS_TAG = EventsBufferRspHndlr.class.getSimpleName();
	private static final boolean D = Log.isLoggable(CLASS_TAG, Log.DEBUG);
	
	private final EventsBufferCallback m_callback;
	private final String m_request;

	/**
	 * Constructor
	 * 
	 * @param callback
	 *            notification callback
	 * @param request
	 *            request for logging
	 */
	public EventsBufferRspHndlr(EventsBufferCallback callback, String request) {
		m_callback = callback;
		m_request = request;
	}

	/**
	 * The Handler for response received when sending events to the service.
	 */
	@Override
	public Class<Void> handleResponse(HttpResponse response) throws IOException {
		StatusLine status = response.getStatusLine();
		if (D) Log.d(CLASS_TAG, "handleResponse: " + m_request + " statusCode: " + status.getStatusCode());

		Exception exception = null;
		int sc = status.getStatusCode();
		// Only 200, 202 and 204 count as success. Any other code, including other 2xx codes,
		// becomes an exception passed to the callback and is never thrown.
		if (sc == HttpStatus.SC_OK || sc == HttpStatus.SC_NO_CONTENT || sc == HttpStatus.SC_ACCEPTED) {
			// All good, nothing to do here.
		} else {
			int statusCode = status.getStatusCode();
			String statusReasonPhrase = status.getReasonPhrase();
			exception = new Exception("HTTP error occurred. statusCode - " + statusCode + " statusReasonPhrase - " + statusReasonPhrase);
			Log.e(CLASS_TAG, "handleResponse error for request: " + m_request, exception);
		}
		// With no callback the outcome is only logged. An exception from handleResponse is routed
		// to handleException. An exception thrown by handleException itself propagates to the
		// caller.
		if (m_callback != null ){
				if ( exception == null ){
					try {
						m_callback.handleResponse();
					}
					catch( Exception callbackEx ){
						m_callback.handleException( callbackEx );
					}
				}
				else {
					m_callback.handleException( exception );
				}
		}
		// Result type is Class<Void>, so void.class is returned as a placeholder.
		return void.class;
	}
}
