/*
 * Caches successful HTTP response bodies in NetworkCache while still passing them to the caller.
 * For a 200 response with an entity, process reads max-age from the cache-control headers.
 * processInputStream then either buffers the whole body in memory, hands it to the cache under
 * m_cacheKey and returns a rewound copy, or, with no key, returns the original content stream. The
 * chosen stream is set back on the response inside MyHttpEntityWrapper.
 */
package com.soldanor.client.android.httpmanager.cache;

import android.util.Log;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpException;
import org.apache.http.HttpResponse;
import org.apache.http.HttpResponseInterceptor;
import org.apache.http.HttpStatus;
import org.apache.http.StatusLine;
import org.apache.http.entity.HttpEntityWrapper;
import org.apache.http.protocol.HttpContext;

public class CacheRespInterceptor implements HttpResponseInterceptor {

	private static final String CLASS_TAG = CacheRespInterceptor.class.getSimpleName();

	/**
	 * Starting capacity of the in-memory body buffer when Content-Length is unknown or too large
	 * for an int; the buffer still grows as needed.
	 */
	private static final int BUFFER_BYTE_SIZE = 1500;

	private final String m_cacheKey;

	public CacheRespInterceptor(String cacheKey) {
		m_cacheKey = cacheKey;
	}

	@Override
	public void process(HttpResponse response, HttpContext context)
			throws HttpException, IOException {

		StatusLine status = response.getStatusLine();

		HttpEntity entity = response.getEntity();

		// Other statuses and responses without a body pass through unchanged.
		if (status.getStatusCode() == HttpStatus.SC_OK && entity != null) {
			Header[] hdrs = response.getHeaders("cache-control");
			// With no max-age directive the item is stored with an expiry of the current time, so
			// plain getItem calls treat it as expired at once.
			int maxAge = parseIntFromHeaders("max-age", hdrs, 0);

			InputStream is = processInputStream(entity, maxAge);

			MyHttpEntityWrapper wrapper = new MyHttpEntityWrapper(entity, is);
			response.setEntity(wrapper);
		}
	}

	private InputStream processInputStream(HttpEntity entity, int maxAgeSeconds)
			throws IOException {
		// Save off the current input stream to cache
		InputStream is;
		if (m_cacheKey != null) {
			// Save off the data to cache
			long contentLength = entity.getContentLength();
			int bufferSize = BUFFER_BYTE_SIZE;
			// For example, a Content-Length of 4096 sizes the buffer to 4096 bytes, while an
			// unknown length of -1 keeps 1500.
			if (contentLength > 0 && contentLength < Integer.MAX_VALUE) {
				bufferSize = (int) contentLength;
			}

			// Write out buffered until have stream of data that can be
			// written to cache
			ByteArrayOutputStream tmpOS = new ByteArrayOutputStream(bufferSize);
			BufferedInputStream netIS = new BufferedInputStream(
					entity.getContent());

			int c;
			long startTime = System.currentTimeMillis();
			while ((c = netIS.read()) != -1) {
				tmpOS.write(c);
			}

			if (Log.isLoggable(CLASS_TAG, Log.DEBUG)) {
				long elapsedTime = System.currentTimeMillis() - startTime;
				Log.d(CLASS_TAG,
						"Read from http to ByteArrayOutputStream elapsed time(ms): "
								+ elapsedTime);
			}

			tmpOS.flush();
			byte[] data = tmpOS.toByteArray();
			tmpOS.close();

			// Write it to the http cache
			NetworkCache netCache = NetworkCache.getInstance();
			ByteArrayInputStream resultIS = new ByteArrayInputStream(data);
			// addItem reads this stream to its end to write the cache file, so the reset below
			// returns it to position 0 and the caller still gets the whole body.
			netCache.addItem(m_cacheKey,
					maxAgeSeconds, resultIS);
			// Return the result to the client
			resultIS.reset();
			is = resultIS;
		} else {
			// No cache, just return the input stream
			is = entity.getContent();
		}
		return is;
	}

	/**
	 * Splits each header value on commas and uses the first part that contains headerName and has
	 * exactly one '='. For "no-cache, max-age=60", the part " max-age=60" yields 60. A value that
	 * fails to parse is logged and the scan goes on.
	 */
	private int parseIntFromHeaders(String headerName, Header[] headers,
			int defaultValue) {
		if (headers != null && headers.length > 0) {
			for (Header h : headers) {
				if (Log.isLoggable(CLASS_TAG, Log.DEBUG)) {
					Log.d(CLASS_TAG, "Header: " + h.toString());
				}
				String v = h.getValue();
				if (v != null) {
					// Assuming value is comma separated
					String[] parts = v.split(",");
					for (String p : parts) {
						if (Log.isLoggable(CLASS_TAG, Log.DEBUG)) {
							Log.d(CLASS_TAG, "Part: " + p);
						}
						// look for the header name in the part
						if (p.toLowerCase().contains(headerName)) {
							String[] kv = p.split("=");
							if (kv.length == 2) {
								try {
									defaultValue = Integer.parseInt(kv[1]);
									if (Log.isLoggable(CLASS_TAG, Log.INFO)) {
										Log.i(CLASS_TAG, "Header '"
												+ headerName + "' value="
												+ defaultValue);
									}
									return defaultValue;
								} catch (NumberFormatException nfe) {
									Log.e(CLASS_TAG,
											"parseIntFromHeaders() failed.", nfe);
								}
							}
						}
					}
				}
			}
		}
		return defaultValue;
	}

	/**
	 * Delegates everything to the original entity except getContent, which returns the stream
	 * chosen by processInputStream on every call.
	 */
	private class MyHttpEntityWrapper extends HttpEntityWrapper {

		private final InputStream m_is;

		public MyHttpEntityWrapper(HttpEntity wrapped, InputStream is) {
			super(wrapped);
			m_is = is;
		}

		@Override
		public InputStream getContent() {
			return m_is;
		}
	}
}
