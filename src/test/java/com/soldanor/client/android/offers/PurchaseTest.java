/*
 * Covers buying an offer. The purchase screen loads the offer's purchase URI in a WebView, and the
 * client it uses depends on the offer. That client confirms the purchase with the server when the
 * completion page is shown. The tests replay page events on the client through pageShown, then
 * check the purchases the OffersServer from setUpHost holds for the user and what the wallet
 * shows. A Groupon offer completes only after its redirect page, and a repeated completion page
 * buys nothing more.
 */
package com.soldanor.client.android.offers;

import static com.soldanor.client.android.offers.AppTestSupport.current;
import static com.soldanor.client.android.offers.AppTestSupport.signUp;
import static com.soldanor.client.android.offers.AppTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Looper;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.soldanor.client.android.jsbridge.offers.MedioOffersFeed;
import com.soldanor.offers.model.Offer;
import com.soldanor.offers.model.OfferAttribute;
import com.soldanor.offers.model.Region;
import com.soldanor.stubs.server.OffersServer;

import java.util.HashSet;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class PurchaseTest {

    /**
     * The server returned by setUpHost, queried for the purchases it recorded.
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

    /** Opens the offers tab on today's deals for the given home regions and waits for their offers. */
    static ActivityController<OffersTabActivityGroup> openTab(String... regions) throws InterruptedException {
        AppEngine app = AppTestSupport.app();
        HashSet<Region> homeRegions = new HashSet<Region>();
        for (String id : regions) {
            homeRegions.add(new Region(id));
        }
        // Regions are stored on the user and saved before the tab starts, so the tab's first fetch
        // uses them.
        app.getCurrentUser().setHomeRegions(homeRegions);
        app.saveUser();
        app.showOffersTab(OffersTabActivityGroup.TODAYS_DEALS_ACTIVITY_ID);
        // setup() runs the activity through create and resume; the controller is returned so
        // callers reach the group through get().
        ActivityController<OffersTabActivityGroup> tab =
                Robolectric.buildActivity(OffersTabActivityGroup.class, AppTestSupport.nextStarted()).setup();
        // With no regions there may be no offers to wait for, so the wait is skipped.
        if (regions.length > 0) {
            waitUntil(() -> !app.getCurrentOffers().isEmpty());
        }
        return tab;
    }

    /**
     * Searches the current offers in order; an unknown id fails the test with that id as the
     * message instead of returning null.
     */
    static Offer offer(String id) {
        for (Offer offer : AppTestSupport.app().getCurrentOffers()) {
            if (offer.getId().equals(id)) {
                return offer;
            }
        }
        throw new AssertionError(id);
    }

    /** Confirms a purchase as the merchant's web-view client does once paid. */
    static void buy(String offerId) throws InterruptedException {
        // A plain activity serves as the screen whose finishing marks the confirmation as done,
        // which waitUntil polls for.
        Activity screen = Robolectric.setupActivity(Activity.class);
        AppTestSupport.app().requestConfirmOfferPurchase(screen, offerId, 1);
        waitUntil(screen::isFinishing);
    }

    /**
     * Attribute values are the URLs the web-view clients watch for; a missing name fails the test
     * with that name as the message.
     */
    private static String attribute(Offer offer, String name) {
        for (OfferAttribute a : offer.getAttributes()) {
            if (a.getName().equals(name)) {
                return a.getValue();
            }
        }
        throw new AssertionError(name);
    }

    private static PurchasePrepaidActivity openPurchase(Offer offer) throws Exception {
        AppTestSupport.app().showPayment(offer, null);
        return AppTestSupport.start(AppTestSupport.nextStarted());
    }

    private static WebView webView(Activity activity) {
        return activity.findViewById(R.id.webviewLayout);
    }

    /**
     * Replays the started and finished callbacks for one URL, in that order; the clients act on
     * these hooks, and no page is actually loaded.
     */
    private static void pageShown(WebView webView, String url) {
        WebViewClient client = Shadows.shadowOf(webView).getWebViewClient();
        client.onPageStarted(webView, url, null);
        client.onPageFinished(webView, url);
    }

    @Test
    public void paidAnswerConfirmsPurchaseAndWalletShowsIt() throws Exception {
        signUp();
        OffersTabActivityGroup tab = openTab("SEA").get();
        Offer offer = offer("sea-cruise");
        PurchasePrepaidActivity purchase = openPurchase(offer);
        WebView webView = webView(purchase);
        assertEquals(offer.getPurchaseURI(), Shadows.shadowOf(webView).getLastLoadedUrl());
        // This offer gets TipprWebViewClient, while the Groupon offer in the next test gets
        // GrouponWebViewClient.
        assertTrue(Shadows.shadowOf(webView).getWebViewClient() instanceof TipprWebViewClient);

        // The completion page is shown a second time after the screen is already finishing; the
        // count of one below shows it bought nothing more.
        pageShown(webView, attribute(offer, "complete_purchase_uri"));
        waitUntil(purchase::isFinishing);
        pageShown(webView, attribute(offer, "complete_purchase_uri"));
        // The sleep gives background confirmation time to reach the server before idling runs the
        // results posted to the main looper.
        Thread.sleep(1000);
        Shadows.shadowOf(Looper.getMainLooper()).idle();

        String userId = AppTestSupport.app().getCurrentUser().getId();
        assertEquals(1, m_server.getPurchases(userId).size());
        assertEquals("sea-cruise", m_server.getPurchases(userId).get(0).getOffer().getId());
        // After the purchase the tab shows the wallet child, whose feed holds exactly the offer
        // just bought.
        WalletActivity wallet = (WalletActivity) current(tab);
        MedioOffersFeed feed = (MedioOffersFeed) Shadows.shadowOf(
                (WebView) wallet.findViewById(R.id.walletWebview)).getJavascriptInterface("MedioOffersFeed");
        assertEquals(1, feed.numElements());
        assertEquals("sea-cruise", feed.elementAt(0).getId());
    }

    @Test
    public void grouponPurchaseCompletesOnlyAfterItsRedirect() throws Exception {
        signUp();
        openTab("SFO");
        Offer offer = offer("sfo-spa");
        PurchasePrepaidActivity purchase = openPurchase(offer);
        WebView webView = webView(purchase);
        assertTrue(Shadows.shadowOf(webView).getWebViewClient() instanceof GrouponWebViewClient);
        String userId = AppTestSupport.app().getCurrentUser().getId();

        // The purchase page followed by the completion page buys nothing while the redirect page
        // has not been seen.
        pageShown(webView, offer.getPurchaseURI());
        pageShown(webView, attribute(offer, "complete_purchase_uri"));
        Thread.sleep(1000);
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        assertTrue(m_server.getPurchases(userId).isEmpty());

        // Once the redirect has been seen, the completion page confirms the purchase and closes
        // the screen.
        pageShown(webView, attribute(offer, "groupon_redirect_purchase_uri"));
        pageShown(webView, attribute(offer, "complete_purchase_uri"));
        waitUntil(purchase::isFinishing);
        assertEquals("sfo-spa", m_server.getPurchases(userId).get(0).getOffer().getId());

        // the completion page starting again buys nothing more
        pageShown(webView, attribute(offer, "complete_purchase_uri"));
        Thread.sleep(1000);
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, m_server.getPurchases(userId).size());
    }

    @Test
    public void backClosesPurchaseScreenWithoutBuying() throws Exception {
        signUp();
        openTab("SEA");
        PurchasePrepaidActivity purchase = openPurchase(offer("sea-cruise"));
        // The back button closes the screen and leaves the server without a purchase.
        purchase.findViewById(R.id.backButton).performClick();
        assertTrue(purchase.isFinishing());
        assertTrue(m_server.getPurchases(AppTestSupport.app().getCurrentUser().getId()).isEmpty());
    }

    @Test
    public void purchaseCompleteOpensInTabAndBackReturns() throws Exception {
        OffersTabActivityGroup tab = openTab("SEA").get();
        // showWallet switches the open tab to the wallet; the completion screen then opens inside
        // the tab, and back returns to the wallet without closing the group.
        AppTestSupport.app().showWallet();
        AppTestSupport.app().showPurchaseComplete(offer("sea-cruise"));
        assertTrue(current(tab) instanceof PurchaseCompleteActivity);
        tab.onBackPressed();
        assertTrue(current(tab) instanceof WalletActivity);
        assertFalse(tab.isFinishing());
    }
}
