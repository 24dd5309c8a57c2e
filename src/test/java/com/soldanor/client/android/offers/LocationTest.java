/*
 * Feeds location fixes and provider changes through Robolectric's ShadowLocationManager and checks
 * how the app engine reacts. One test sends a fix while the startup request is running. It checks
 * that the fix reaches prefs and query params, and that the home region obtained for it survives a
 * user reload. The other test toggles providers to see which one a new request listens on. Work
 * posted to the main looper runs only when the looper is idled, so each simulated event is
 * followed by idle().
 */
package com.soldanor.client.android.offers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.soldanor.client.android.lbs.MyLocationListener;
import com.soldanor.offers.model.Region;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class LocationTest {

    private AppEngine m_app;
    private ShadowLocationManager m_locations;

    @Before
    public void setUp() {
        AppTestSupport.setUpHost();
        m_app = AppTestSupport.app();
        m_locations = Shadows.shadowOf((LocationManager) m_app.getSystemService(Context.LOCATION_SERVICE));
    }

    @After
    public void tearDown() throws InterruptedException {
        AppTestSupport.closeDialogs();
    }

    /**
     * Builds a bare fix carrying only provider and coordinates.
     */
    private static Location fix(String provider, double lat, double lon) {
        Location location = new Location(provider);
        location.setLatitude(lat);
        location.setLongitude(lon);
        return location;
    }

    /** Records the fixes handed to a second requester. */
    private static class Recorder implements MyLocationListener {
        final List<Location> m_fixes = new ArrayList<Location>();

        public void onLocationChanged(Location location) {
            m_fixes.add(location);
        }

        /**
         * Timeouts are not checked here, so this stays empty.
         */
        public void onLocationTimeout() {
        }
    }

    /**
     * Polls every 100 ms for at most 100 rounds, about 10 seconds, because the regions arrive
     * asynchronously; on timeout it returns the set as it stands and the caller's assertion fails.
     */
    private Set<Region> awaitHomeRegions() throws InterruptedException {
        for (int i = 0; i < 100 && m_app.getCurrentUser().getHomeRegions().isEmpty(); i++) {
            Thread.sleep(100);
        }
        return m_app.getCurrentUser().getHomeRegions();
    }

    @Test
    public void fixIsStoredAndUserWithoutHomeRegionsGetsNearestFromServer() throws Exception {
        // The app asked for a fix when it started; a second request meanwhile is ignored.
        Recorder second = new Recorder();
        m_app.getLocation(second, 60000);
        m_locations.simulateLocation(fix(LocationManager.GPS_PROVIDER, 47.6, -122.3));
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        // The fix went only to the startup request, so the second listener received nothing.
        assertTrue(second.m_fixes.isEmpty());

        UserPrefs prefs = UserPrefs.getInstance();
        // The stored location is formatted as latitude,longitude, here 47.6,-122.3.
        prefs.load(m_app);
        assertEquals("47.6,-122.3", prefs.getLocation());
        assertEquals("47.6,-122.3", m_app.getClientQueryParams().getLocation());
        assertEquals(Set.of(new Region("SEA")), awaitHomeRegions());
        assertEquals("SEA", m_app.getClientQueryParams().getRegions());

        // reloadUser is not public, so it is called by reflection; the regions must still be there
        // after the user is reloaded.
        ReflectionHelpers.callInstanceMethod(m_app, "reloadUser");
        assertEquals(Set.of(new Region("SEA")), m_app.getCurrentUser().getHomeRegions());
    }

    @Test
    public void providerIsNetworkThenGpsThenFirstEnabled() {
        String network = LocationManager.NETWORK_PROVIDER;
        String gps = LocationManager.GPS_PROVIDER;
        String passive = LocationManager.PASSIVE_PROVIDER;
        // Disabling the provider of the running request ends it.
        m_locations.setProviderEnabled(network, true);
        m_locations.setProviderEnabled(gps, false);
        // Idling delivers the gps change; gps is then re-enabled so that both network and gps are
        // on for the first request.
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        m_locations.setProviderEnabled(gps, true);
        m_app.getLocation(new Recorder(), 60000);
        // With network and gps both enabled, the request picks network; a count of exactly one
        // also shows that no earlier listener was left behind.
        assertEquals(1, m_locations.getLocationUpdateListeners(network).size());

        m_locations.setProviderEnabled(network, false);
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        m_app.getLocation(new Recorder(), 60000);
        // With network off, the next request falls back to gps.
        assertEquals(1, m_locations.getLocationUpdateListeners(gps).size());

        m_locations.setProviderEnabled(gps, false);
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        m_app.getLocation(new Recorder(), 60000);
        // With both off, it falls back to passive, the remaining enabled provider.
        assertEquals(1, m_locations.getLocationUpdateListeners(passive).size());
    }
}
