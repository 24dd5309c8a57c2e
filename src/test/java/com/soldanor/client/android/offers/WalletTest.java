/*
 * Tests the wallet list and its delete mode. Items are bought through PurchaseTest helpers. After
 * each step, the count label, the number of elements in the page's MedioOffersFeed and the app's
 * wallet map are all compared. tickForDelete turns on delete mode from the options menu, checks
 * that the confirm bar and a script call to the page appear, and ticks an item through the page's
 * listener as the page script would. The signed-out test checks the empty wallet and that its
 * links start the sign-in and sign-up screens.
 */
package com.soldanor.client.android.offers;

import static com.soldanor.client.android.offers.AppTestSupport.call;
import static com.soldanor.client.android.offers.AppTestSupport.current;
import static com.soldanor.client.android.offers.AppTestSupport.signUp;
import static com.soldanor.client.android.offers.PurchaseTest.buy;
import static com.soldanor.client.android.offers.PurchaseTest.openTab;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.soldanor.client.android.jsbridge.offers.MedioOffersFeed;

import java.util.Arrays;
import java.util.ArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;

@RunWith(RobolectricTestRunner.class)
public class WalletTest {

    @Before
    public void setUp() {
        AppTestSupport.setUpHost();
    }

    @After
    public void tearDown() throws InterruptedException {
        AppTestSupport.closeDialogs();
    }

    private static WebView page(WalletActivity wallet) {
        return wallet.findViewById(R.id.walletWebview);
    }

    private static String countText(WalletActivity wallet) {
        return ((TextView) wallet.findViewById(R.id.totalTextView)).getText().toString();
    }

    private static int listed(WalletActivity wallet) {
        // Counts the elements the page receives through its bridge, separately from the app's own
        // wallet map, so both sides of a delete are checked.
        return ((MedioOffersFeed) Shadows.shadowOf(page(wallet)).getJavascriptInterface("MedioOffersFeed")).numElements();
    }

    /** Turns on delete mode from the menu and ticks an item as the page reports it. */
    private static WalletActivity tickForDelete(OffersTabActivityGroup tab, String offerId) throws Exception {
        WalletActivity wallet = (WalletActivity) current(tab);
        wallet.onOptionsItemSelected(new RoboMenuItem(R.id.remove));
        assertEquals(View.VISIBLE, wallet.findViewById(R.id.deleteConfirmLayout).getVisibility());
        // Delete mode reaches the page as a javascript: URL, so the last loaded URL shows that the
        // call was made.
        assertEquals("javascript:(function() { enableDeleteMode(true) })()",
                Shadows.shadowOf(page(wallet)).getLastLoadedUrl());
        // Ticks the item through the jsOfferListener bridge object with the offer id and true,
        // standing in for the page's checkbox.
        call(wallet, R.id.walletWebview, "jsOfferListener", "onItemChecked", offerId, true);
        return wallet;
    }

    @Test
    public void removeDeletesTickedItems() throws Exception {
        signUp();
        ActivityController<OffersTabActivityGroup> tab = openTab("SEA");
        buy("sea-cruise");
        buy("sea-coffee");
        // The pause and resume cycle comes before the counts are read, and those counts expect
        // both purchases to be listed.
        tab.pause().resume();
        WalletActivity wallet = (WalletActivity) current(tab.get());
        // A count of 2 is built from the format string while a count of 1 uses its own string, so
        // the test checks both resources.
        assertEquals(String.format(wallet.getString(R.string.num_offers_fmt), 2), countText(wallet));
        assertEquals(2, listed(wallet));

        tickForDelete(tab.get(), "sea-cruise").findViewById(R.id.deleteButton).performClick();
        // Copying the keys into a list checks that sea-coffee is the only item left.
        assertEquals(Arrays.asList("sea-coffee"), new ArrayList<String>(AppTestSupport.app().getWalletItems().keySet()));
        assertEquals(wallet.getString(R.string.one_offer), countText(wallet));
        assertEquals(1, listed(wallet));
    }

    @Test
    public void cancelLeavesTickedItems() throws Exception {
        signUp();
        ActivityController<OffersTabActivityGroup> tab = openTab("SEA");
        buy("sea-cruise");
        WalletActivity wallet = tickForDelete(tab.get(), "sea-cruise");
        wallet.findViewById(R.id.cancelButton).performClick();
        // Cancel hides the confirm bar but deletes nothing: both the wallet map and the page still
        // hold one item.
        assertEquals(View.GONE, wallet.findViewById(R.id.deleteConfirmLayout).getVisibility());
        assertEquals(1, AppTestSupport.app().getWalletItems().size());
        assertEquals(1, listed(wallet));
    }

    @Test
    public void signedOutWalletIsEmptyAndLinksOpenSignInAndSignUp() throws Exception {
        OffersTabActivityGroup tab = openTab().get();
        AppTestSupport.app().showWallet();
        WalletActivity wallet = (WalletActivity) current(tab);
        assertEquals("file:///android_asset/wallet.html", Shadows.shadowOf(page(wallet)).getLastLoadedUrl());
        // When signed out, the count label is empty rather than showing a zero count.
        assertEquals("", countText(wallet));
        // isSignedIn is the question the page script would ask, called here through the
        // walletListener bridge.
        assertFalse((Boolean) call(wallet, R.id.walletWebview, "walletListener", "isSignedIn"));

        call(wallet, R.id.walletWebview, "walletListener", "onSignInClick");
        assertEquals(AccountEmailSignin.class.getName(), AppTestSupport.nextStarted().getComponent().getClassName());
        call(wallet, R.id.walletWebview, "walletListener", "onCreateAccountClick");
        assertEquals(AccountEmailSignup.class.getName(), AppTestSupport.nextStarted().getComponent().getClassName());
    }
}
