/*
 * Exercises the offers tab group: switching tabs by touch, following offer links inside a tab,
 * back handling, and the options menu the group shows for whichever child is current. openTabs
 * stores a Seattle home region, starts the group on today's deals and waits for its page before
 * returning. The static helpers web, url, follow and tap read and drive the current child's
 * WebView and the tab buttons. Each helper idles the main looper afterwards, so posted work has
 * run before the next assertion.
 */
package com.soldanor.client.android.offers;

import static com.soldanor.client.android.offers.AppTestSupport.current;
import static com.soldanor.client.android.offers.AppTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;

import com.soldanor.offers.model.Region;

import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.fakes.RoboMenu;

@RunWith(RobolectricTestRunner.class)
public class OffersTabTest {

    @Before
    public void setUp() {
        AppTestSupport.setUpHost();
    }

    @After
    public void tearDown() throws InterruptedException {
        AppTestSupport.closeDialogs();
    }

    /** Opens the offers tab as the start screen does, for a user with Seattle as home region. */
    static OffersTabActivityGroup openTabs(boolean signedIn) throws Exception {
        AppEngine app = AppTestSupport.app();
        UserPrefs.getInstance().load(app);
        if (signedIn) {
            app.getCurrentUser().setId("u1");
            app.getCurrentUser().setFirstName("Ann");
            app.getCurrentUser().setLastName("Lee");
        }
        // The region is saved before showOffersTab, so the deals screen fetches offers for SEA.
        app.getCurrentUser().setHomeRegions(Arrays.asList(new Region("SEA")));
        app.saveUser();
        app.showOffersTab(OffersTabActivityGroup.TODAYS_DEALS_ACTIVITY_ID);
        OffersTabActivityGroup group = AppTestSupport.start(AppTestSupport.nextStarted());
        // url is null until the deals child has loaded a page, so this polls until one is loaded.
        waitUntil(() -> url(current(group)) != null);
        app.getCurrentOffers(); // holds the engine's lock, so the answer is stored and its sync time set
        return group;
    }

    static WebView web(Activity activity) {
        // The wallet child keeps its WebView under a different id, so the id depends on the
        // child's class.
        View view = activity.findViewById(activity instanceof WalletActivity ? R.id.walletWebview : R.id.webviewLayout);
        return (WebView) view;
    }

    static String url(Activity activity) {
        return Shadows.shadowOf(web(activity)).getLastLoadedUrl();
    }

    /** Follows a link of the current page as the WebView hands it to the screen's client. */
    static void follow(OffersTabActivityGroup group, String url) {
        WebView webView = web(current(group));
        // Calls the client's override hook directly instead of loading the URL, so only the app's
        // own handling of the link runs.
        Shadows.shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, url);
        Shadows.shadowOf(Looper.getMainLooper()).idle();
    }

    static void tap(OffersTabActivityGroup group, int tabId) {
        // Only an ACTION_UP at 0,0 is sent; the tab views must switch on that event alone.
        group.findViewById(tabId).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        Shadows.shadowOf(Looper.getMainLooper()).idle();
    }

    private static void back(OffersTabActivityGroup group) {
        // The group gets the full down and up pair, as a real key press delivers it.
        group.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        group.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        Shadows.shadowOf(Looper.getMainLooper()).idle();
    }

    private static Menu menu(OffersTabActivityGroup group) {
        // A new RoboMenu on each call keeps earlier items out of the count; it is filled only
        // through onPrepareOptionsMenu.
        Menu menu = new RoboMenu(group);
        group.onPrepareOptionsMenu(menu);
        return menu;
    }

    @Test
    public void tabsSwitchChildrenAndBackReturnsToThePageBefore() throws Exception {
        OffersTabActivityGroup group = openTabs(true);
        Activity deals = current(group);

        tap(group, R.id.wallet_tab);
        assertTrue(current(group) instanceof WalletActivity);
        assertEquals("file:///android_asset/wallet.html", url(current(group)));
        tap(group, R.id.todays_deals_tab);
        // Returning to the deals tab gives back the same activity instance, not a new one.
        assertEquals(deals, current(group));

        follow(group, "offer://ShowOffer:sea-coffee");
        assertTrue(current(group) instanceof DealDetailsActivity);
        // Back from the offer details returns to the deals page it was opened from.
        back(group);
        assertEquals(deals, current(group));

        tap(group, R.id.wallet_tab);
        // Back on the wallet tab returns to the page before it instead of closing the group.
        back(group);
        assertEquals(deals, current(group));
        assertFalse(group.isFinishing());

        // Opening with WALLET_ACTIVITY_ID starts the group on the wallet child.
        AppTestSupport.app().showOffersTab(OffersTabActivityGroup.WALLET_ACTIVITY_ID);
        OffersTabActivityGroup walletFirst = AppTestSupport.start(AppTestSupport.nextStarted());
        assertTrue(current(walletFirst) instanceof WalletActivity);
    }

    @Test
    public void eachChildsMenuShowsThroughTheGroupAndActs() throws Exception {
        OffersTabActivityGroup group = openTabs(false);
        Menu menu = menu(group);
        // For a signed-out user, the deals menu has three items, and settings is among them but
        // hidden.
        assertEquals(3, menu.size());
        assertFalse(menu.findItem(R.id.settings).isVisible());
        Shadows.shadowOf(group).clickMenuItem(R.id.help);
        assertEquals(HelpActivity.class.getName(), AppTestSupport.nextStarted().getComponent().getClassName());
        // The first offer's request id marks which fetch produced the list; refresh must replace
        // it with a different id.
        String firstRequest = AppTestSupport.app().getCurrentOffers().get(0).getRequestState().getRequestId();
        Shadows.shadowOf(group).clickMenuItem(R.id.refresh);
        waitUntil(() -> !firstRequest.equals(AppTestSupport.app().getCurrentOffers().get(0).getRequestState().getRequestId()));

        tap(group, R.id.wallet_tab);
        menu = menu(group);
        assertTrue(menu.findItem(R.id.remove).isVisible());
        assertFalse(menu.findItem(R.id.settings).isVisible());
        Shadows.shadowOf(group).clickMenuItem(R.id.remove);
        assertEquals(View.VISIBLE, current(group).findViewById(R.id.deleteConfirmLayout).getVisibility());
        // While the delete confirmation shows, the wallet offers no menu items at all.
        assertEquals(0, menu(group).size());

        // Setting an id makes the user count as signed in, which is what the settings item on the
        // detail screen depends on.
        AppTestSupport.app().getCurrentUser().setId("u1");
        tap(group, R.id.todays_deals_tab);
        follow(group, "offer://ShowOffer:sea-cruise");
        assertTrue(menu(group).findItem(R.id.settings).isVisible());
        Shadows.shadowOf(group).clickMenuItem(R.id.settings);
        assertEquals(AccountUserDetails.class.getName(), AppTestSupport.nextStarted().getComponent().getClassName());
    }
}
