package com.soldanor.client.android.lbs;

import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.location.LocationProvider;
import android.os.Bundle;
import android.util.Log;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Manage requesting the device's current location. Call register method to begin
 * requesting the location.
 * <p>
 * Threading: The register() and unregister() methods can be called from any
 * thread and multiple calls made from multiple threads will result in the
 * execution of those calls being serialized. The following other methods
 * protect access to shared state with a mutex, either directly or through
 * unregister():
 * <ul>
 * <li>onLocationChanged()</li>
 * <li>unregister()</li>
 * <li>onProviderDisabled()</li>
 * <li>isActive()</li>
 * </ul>
 */
public class ClientLocationHelper implements LocationListener {

	private static final String TAG = ClientLocationHelper.class
			.getSimpleName();

	private final MyLocationListener m_locationListener;
	private LocationManager m_locationManager;
	private boolean m_isActive;
	private Timer m_locationTimeoutTimer;

	public ClientLocationHelper(MyLocationListener listener) {
		m_locationListener = listener;
	}

	/**
	 * Start listening for location updates. If no update arrives within the
	 * timeout, the last known location is reported instead, or a timeout if
	 * none is available.
	 */
	public synchronized void register(final LocationManager locationManager,
			final String locationProvider, long locationTimeoutMillis) {
		m_locationManager = locationManager;
		m_isActive = true;
		locationManager.requestLocationUpdates(locationProvider, 0 /* milliseconds */,
				0 /* meters */, this);
		if (Log.isLoggable(TAG, Log.INFO))
			Log.i(TAG, "Registered " + this
					+ " as location manager update listener");

		// If no location arrives in time, fall back to the cached location or
		// report a timeout.
		TimerTask locationTimeoutTask = new TimerTask() {
			@Override
			public void run() {
				// The check and unregister run under the helper's lock, so of a fix and this
				// timeout arriving at the same moment only the first notifies the listener.
				synchronized (ClientLocationHelper.this) {
					if (!m_isActive)
						return;
					if (Log.isLoggable(TAG, Log.WARN))
						Log.w(TAG, "Obtaining location took too long. "
								+ "Will try to use location cache instead.");
					// Stop the timer's thread and clear the reference, its done its job here.
					m_locationTimeoutTimer.cancel();
					m_locationTimeoutTimer = null;

					unregister();
				}

				final Location location = m_locationManager
						.getLastKnownLocation(locationProvider);
				if (location != null) {
					if (Log.isLoggable(TAG, Log.INFO))
						Log.i(TAG, "Using location from the cache: " + location);
					// We may have to notify the listener if it still cares
					if (m_locationListener != null)
						m_locationListener.onLocationChanged(location);
				} else {
					if (Log.isLoggable(TAG, Log.WARN))
						Log.w(TAG,
								"No location is available in the cache.");
					// We may have to notify the listener if it still cares
					if (m_locationListener != null)
						m_locationListener.onLocationTimeout();
				}
			} // run
		}; // locationTimeoutTask

		// Run the fallback after the timeout
		m_locationTimeoutTimer = new Timer();
		m_locationTimeoutTimer.schedule(locationTimeoutTask,
				locationTimeoutMillis);

	} // register

	/**
	 * Stop listening for location updates.
	 */
	public synchronized void unregister() {
		if (m_isActive) {
			if (Log.isLoggable(TAG, Log.INFO))
				Log.i(TAG, "Removing " + this
						+ " from list of location manager update listeners");
			m_isActive = false;
			m_locationManager.removeUpdates(this);
			// Stop the timeout task and clear this member
			if (m_locationTimeoutTimer != null) {
				m_locationTimeoutTimer.cancel();
				m_locationTimeoutTimer = null;
			}
		}
	}

	/**
	 * We are currently signed up for location updates.
	 * 
	 * @return true if currently requesting the location, else false.
	 */
	public synchronized boolean isActive() {
		return m_isActive;
	}

	/* ==================== Begin LocationListener Methods ==================== */

	/**
	 * We received a location update..
	 */
	@Override
	public synchronized void onLocationChanged(Location location) {
		if (m_locationTimeoutTimer != null) {
			m_locationTimeoutTimer.cancel();
			m_locationTimeoutTimer = null;
		}
		// A fix after the timeout has already reported is not passed on again.
		if (location != null && m_isActive) {
			if (Log.isLoggable(TAG, Log.INFO))
				Log.i(TAG, "Location is being updated: " + location);
			if (m_locationListener != null)
				m_locationListener.onLocationChanged(location);
		}
		unregister();
	}// onLocationChanged

	/**
	 * We received a 'provider disabled' notice.
	 */
	@Override
	public void onProviderDisabled(String provider) {
		unregister();
		if (m_locationListener != null)
			m_locationListener.onLocationTimeout();
	}

	@Override
	public void onProviderEnabled(String provider) {
		// n/a
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
		switch (status) {
		case LocationProvider.OUT_OF_SERVICE:
		case LocationProvider.TEMPORARILY_UNAVAILABLE:
			unregister();
			if (m_locationListener != null)
				m_locationListener.onLocationTimeout();
			break;
		}
	}

	/* ===================== End LocationListener Methods ===================== */
}
