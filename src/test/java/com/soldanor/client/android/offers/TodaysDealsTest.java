/*
 * Exercises the deals tab in four areas: which offers the web page receives through its JavaScript
 * bridge, and the sync interval that decides whether offers are fetched again. It also covers
 * falling back to cached offers when the server is down, and the sign-in and profile reminder
 * bars. Offers reach the page through the MedioOffersFeed interface, which feed and shown read
 * back as "id region" strings. cacheOffers writes an offer list into the named database cache the
 * app reads, so a test can start with offers left from an earlier run. The stub server from
 * setUpHost is kept so one test can stop it and start it again.
 */
package com.soldanor.client.android.offers;

import static com.soldanor.client.android.offers.AppTestSupport.current;
import static com.soldanor.client.android.offers.AppTestSupport.waitUntil;
import static com.soldanor.client.android.offers.OffersTabTest.openTabs;
import static com.soldanor.client.android.offers.OffersTabTest.tap;
import static com.soldanor.client.android.offers.OffersTabTest.url;
import static com.soldanor.client.android.offers.OffersTabTest.web;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.location.Location;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.soldanor.client.android.jsbridge.offers.MedioOffer;
import com.soldanor.client.android.jsbridge.offers.MedioOffersFeed;
import com.soldanor.client.android.objectstore.DatabaseBackedCache;
import com.soldanor.client.android.objectstore.StorageBackedCache;
import com.soldanor.offers.model.Offer;
import com.soldanor.offers.model.Region;
import com.soldanor.offers.model.Text;
import com.soldanor.offers.model.User;
import com.soldanor.stubs.server.OffersServer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class TodaysDealsTest {

    /**
     * Kept from setUp so the server error test can stop it, and so that test can restart it in its
     * finally block for the tests after it.
     */
    private OffersServer m_server;

    @Before
    public void setUp() {
        m_server = AppTestSupport.setUpHost();
    }

    @After
    public void tearDown() throws InterruptedException {
        AppTestSupport.closeDialogs();
    }

    private static MedioOffersFeed feed(Activity deals) {
        return (MedioOffersFeed) Shadows.shadowOf(web(deals)).getJavascriptInterface("MedioOffersFeed");
    }

    private static List<String> shown(Activity deals) {
        List<String> shown = new ArrayList<String>();
        MedioOffersFeed feed = feed(deals);
        // The returned list follows the feed's element order, so comparing it with a fixed list
        // checks the ordering as well as the contents.
        for (int i = 0; i < feed.numElements(); i++) {
            shown.add(feed.elementAt(i).getId() + " " + feed.elementAt(i).getRegionName());
        }
        return shown;
    }

    private static String requestId() {
        // Reads the request id of the first current offer set; the tests tell a fresh download
        // from reuse by this id moving from req-1 to req-2.
        return AppTestSupport.app().getCurrentOffers().get(0).getRequestState().getRequestId();
    }

    /** The offers list a previous run of the app left in its cache. */
    private static void cacheOffers(Context context) {
        Offer offer = new Offer();
        offer.setId("cached-deal");
        offer.setTitle(new Text("Cached deal"));
        offer.setRegion(new Region("SEA"));
        // The store name "offerscache" and key "offers" have to match what the app reads, or the
        // deals page would never see the cached offer.
        DatabaseBackedCache<String, List<Offer>> cache = new DatabaseBackedCache<String, List<Offer>>(
                StorageBackedCache.CacheStorage.InternalPersistent, OfferListValueTransformer.instance(),
                "offerscache", 24 * 3600, true);
        cache.init(context, false);
        cache.put("offers", Arrays.asList(offer));
        // This cache instance is shut down once written, so the stored list is left for the app's
        // own instance to open when the deals screen loads.
        cache.shutdown();
    }

    @Test
    public void showsOffersOfHomeRegionsAndLocationWithRegionNamesAndCachesThem() throws Exception {
        Location chicago = new Location("network");
        chicago.setLatitude(41.88);
        chicago.setLongitude(-87.63);
        AppTestSupport.app().getCurrentUser().setHomeRegions(Arrays.asList(new Region("SEA")));
        // The location update puts the user near Chicago, so the expected list holds the SEA
        // home-region offers first and then an offer matched by location.
        AppTestSupport.app().onLocationChanged(chicago);
        OffersTabActivityGroup group = openTabs(true);
        Activity deals = current(group);

        assertEquals("file:///android_asset/todaysdeals.html", url(deals));
        assertEquals(Arrays.asList("sea-cruise Seattle", "sea-coffee Seattle", "chi-pizza Chicago"), shown(deals));
        MedioOffer first = feed(deals).elementAt(0);
        // Checks that the JSON form of an element uses getter names as keys, here getPurchaseURI,
        // and that it holds the same value as the direct getter.
        assertEquals(first.getPurchaseURI(), new JSONObject(feed(deals).getElementAsJson(0)).getString("getPurchaseURI"));
        Object regionInfo = Shadows.shadowOf(web(deals)).getJavascriptInterface("jsRegionInfo");
        assertEquals("Chicago", regionInfo.getClass().getMethod("getCurrentRegionName").invoke(regionInfo));
        assertEquals("Deals for Ann Lee", ((TextView) deals.findViewById(R.id.usernameTextView)).getText().toString());
        // The loading dialog stays up until the page's listener reports onLoadingFinished, which
        // is invoked here by reflection the way the page script would call it.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        Object listener = Shadows.shadowOf(web(deals)).getJavascriptInterface("jsOfferListener");
        listener.getClass().getMethod("onLoadingFinished").invoke(listener);
        waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
        // A positive last sync time shows that the first load counted as a sync, which the
        // interval checks that follow rely on.
        assertTrue(AppTestSupport.app().getOfferSyncLastTime() > 0);

        // A visit within the sync interval makes no request; past it the offers are downloaded again.
        tap(group, R.id.wallet_tab);
        tap(group, R.id.todays_deals_tab);
        // The wait has no condition because the expectation is that nothing changes: the request
        // id must still be req-1 after the revisit.
        Thread.sleep(500);
        assertEquals("req-1", requestId());
        // Moving the last sync back 31 minutes puts it past the interval, so the next visit must
        // download again and produce req-2.
        AppTestSupport.app().setOfferSyncLastTime(System.currentTimeMillis() - 31 * 60 * 1000);
        tap(group, R.id.wallet_tab);
        tap(group, R.id.todays_deals_tab);
        waitUntil(() -> "req-2".equals(requestId()));
        // The sync time must have been reset by the new download to a moment within the last
        // minute.
        assertTrue(AppTestSupport.app().getOfferSyncLastTime() > System.currentTimeMillis() - 60 * 1000);
    }

    @Test
    public void newVisitWithinSyncIntervalShowsTheCacheWithoutRequest() throws Exception {
        cacheOffers(AppTestSupport.app());
        // A sync time of now keeps this first visit inside the interval, so only the cached offer
        // is shown and no request is made.
        AppTestSupport.app().setOfferSyncLastTime(System.currentTimeMillis());
        OffersTabActivityGroup group = openTabs(true);
        assertEquals(Arrays.asList("cached-deal Seattle"), shown(current(group)));
    }

    @Test
    public void serverErrorShowsTheErrorDialogAndTheCache() throws Exception {
        cacheOffers(AppTestSupport.app());
        m_server.stop();
        try {
            OffersTabActivityGroup group = openTabs(true);
            // Idling the main looper delivers the failed request's error dialog before it is read.
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            AlertDialog error = ShadowAlertDialog.getLatestAlertDialog();
            assertNotNull(error);
            assertEquals(AppTestSupport.app().getString(R.string.connection_error_text),
                    Shadows.shadowOf(error).getMessage().toString());
            assertEquals(Arrays.asList("cached-deal Seattle"), shown(current(group)));
            Thread.sleep(2000); // the one foreground retry fails too before the server is back
        } finally {
            // Restarting the server in finally keeps it running for later tests even when an
            // assertion above fails.
            m_server.start();
        }
    }

    @Test
    public void remindersOpenSignInAndUserDetails() throws Exception {
        // With false, both the username bar and the profile reminder are hidden, and the sign-in
        // reminder is the one to tap.
        OffersTabActivityGroup group = openTabs(false);
        Activity deals = current(group);
        assertEquals(View.GONE, deals.findViewById(R.id.usernameToolbar).getVisibility());
        assertEquals(View.GONE, deals.findViewById(R.id.questReminderToolbar).getVisibility());
        User user = AppTestSupport.app().getCurrentUser();
        deals.findViewById(R.id.signInReminderToolbar).performClick();
        assertEquals(AccountEmailSignin.class.getName(), AppTestSupport.nextStarted().getComponent().getClassName());
        // Tapping the sign-in reminder replaces the current user object, which is checked by
        // identity rather than by equality.
        assertNotSame(user, AppTestSupport.app().getCurrentUser());

        group = openTabs(true);
        deals = current(group);
        assertEquals(View.GONE, deals.findViewById(R.id.signInReminderToolbar).getVisibility());
        // With true, the sign-in reminder is hidden and the reminder that opens user details is
        // shown instead.
        assertEquals(View.VISIBLE, deals.findViewById(R.id.questReminderToolbar).getVisibility());
        deals.findViewById(R.id.questReminderToolbar).performClick();
        assertEquals(AccountUserDetails.class.getName(), AppTestSupport.nextStarted().getComponent().getClassName());
    }
}
