/*
 * Tests the city picker page through its AccountRegions JavaScript interface, calling its methods
 * as the page would. One test seeds the deals cache and saves two cities. It then checks that they
 * become home regions by id, that the cached deals are gone and that the offers tab starts. The
 * other test checks the limits on how many cities a save may carry. Each handle from dealsCache is
 * shut down before anything else uses the store.
 */
package com.soldanor.client.android.offers;

import static com.soldanor.client.android.offers.AccountDetailsTest.open;
import static com.soldanor.client.android.offers.AppTestSupport.call;
import static com.soldanor.client.android.offers.AppTestSupport.dialogMessage;
import static com.soldanor.client.android.offers.AppTestSupport.waitForDialog;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.soldanor.client.android.objectstore.DatabaseBackedCache;
import com.soldanor.client.android.objectstore.StorageBackedCache;
import com.soldanor.offers.model.Offer;
import com.soldanor.offers.model.Region;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SelectCityTest {

    private AppEngine m_app;

    @Before
    public void setUp() {
        AppTestSupport.setUpHost();
        m_app = AppTestSupport.app();
    }

    @After
    public void tearDown() throws InterruptedException {
        AppTestSupport.closeDialogs();
    }

    /**
     * open, from AccountDetailsTest, takes the started intent along with the WebView id and the
     * page expected in it.
     */
    private Activity openCityPicker(boolean locationOnly) throws Exception {
        m_app.showAccountSelectCity(locationOnly);
        return open(AppTestSupport.nextStarted(), R.id.webview, "file:///android_asset/acct_city.html");
    }

    /**
     * Calls the named method of the page's AccountRegions interface and returns its result.
     */
    private Object regions(Activity city, String method, Object... args) throws Exception {
        return call(city, R.id.webview, "AccountRegions", method, args);
    }

    private static DatabaseBackedCache<String, List<Offer>> dealsCache() {
        // Each call returns a new handle on the offerscache store; the test shuts every handle
        // down when done with it.
        DatabaseBackedCache<String, List<Offer>> cache = new DatabaseBackedCache<String, List<Offer>>(
                StorageBackedCache.CacheStorage.InternalPersistent, OfferListValueTransformer.instance(),
                "offerscache", 3600, true);
        cache.init(AppTestSupport.app(), false);
        return cache;
    }

    @Test
    public void savesHomeRegionsClearsDealsCacheAndOpensOffers() throws Exception {
        DatabaseBackedCache<String, List<Offer>> cache = dealsCache();
        // An empty list under offers is enough to show whether saving cities clears the cache.
        cache.put("offers", new ArrayList<Offer>());
        cache.shutdown();

        Activity city = openCityPicker(true);
        // Regions come back as a JSON array of city names, in this order.
        assertEquals("[\"Austin\",\"Boston\",\"Chicago\",\"Denver\",\"New York\",\"San Francisco\",\"Seattle\"]",
                regions(city, "getRegionsAsJson"));
        // A user with no home regions yet gets an empty array.
        assertEquals("[]", regions(city, "getUserRegionsAsJson"));
        // The array is cast to Object so varargs passes it as one argument instead of spreading it
        // into two.
        regions(city, "onSaveRegions", (Object) new String[] {"Seattle", "Boston"});

        assertEquals(OffersTabActivityGroup.class.getName(), AppTestSupport.nextStarted().getComponent().getClassName());
        assertTrue(city.isFinishing());
        Set<String> ids = new HashSet<String>();
        // City names are stored as region ids, so Seattle becomes SEA and Boston becomes BOS.
        for (Region region : m_app.getUser(true).getHomeRegions()) {
            ids.add(region.getId());
        }
        assertEquals(Set.of("SEA", "BOS"), ids);
        cache = dealsCache();
        // Saving regions removed the cached deals.
        assertFalse(cache.containsKey("offers"));
        cache.shutdown();

        // Opened again (from user details), the page ticks the saved cities.
        String ticked = (String) regions(openCityPicker(false), "getUserRegionsAsJson");
        // The assertion message is the page's answer, so a failure shows what was ticked.
        assertTrue(ticked, ticked.contains("\"Seattle\"") && ticked.contains("\"Boston\""));
    }

    @Test
    public void locationOnlyRefusesNoCityAndMoreThanFive() throws Exception {
        Activity city = openCityPicker(true);
        // An empty selection is refused with a dialog.
        regions(city, "onSaveRegions", (Object) new String[0]);
        assertEquals("Please select at least one city.", dialogMessage(waitForDialog()));
        // Six cities are refused, since the limit is five.
        regions(city, "onSaveRegions",
                (Object) new String[] {"Austin", "Boston", "Chicago", "Denver", "New York", "Seattle"});
        assertEquals("Please select no more than 5 cities.", dialogMessage(waitForDialog()));

        // Refused saves leave the picker open, store no regions and start nothing, so nextStarted
        // returns null.
        assertFalse(city.isFinishing());
        assertTrue(m_app.getUser(true).getHomeRegions().isEmpty());
        assertNull(AppTestSupport.nextStarted());
    }
}
