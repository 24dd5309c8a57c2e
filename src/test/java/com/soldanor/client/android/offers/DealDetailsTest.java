/*
 * Exercises offer details and the offer popup inside the offers tab group, opened signed in or
 * signed out through OffersTabTest.openTabs. showOffer follows an offer link and checks that the
 * details screen is current. It returns that screen's MedioOfferActions bridge so tests can
 * trigger purchase, option, map and creative actions directly. purchasedOfferId reads the offer
 * carried by the purchase intent each buy action queues. The popup test calls the list page's
 * click listener by reflection to check which buttons each offer shows.
 */
package com.soldanor.client.android.offers;

import static com.soldanor.client.android.offers.AppTestSupport.current;
import static com.soldanor.client.android.offers.OffersTabTest.follow;
import static com.soldanor.client.android.offers.OffersTabTest.openTabs;
import static com.soldanor.client.android.offers.OffersTabTest.url;
import static com.soldanor.client.android.offers.OffersTabTest.web;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.soldanor.client.android.jsbridge.offers.MedioOfferActions;
import com.soldanor.client.android.jsbridge.offers.MedioOffersFeed;
import com.soldanor.offers.model.Offer;

import java.lang.reflect.Method;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class DealDetailsTest {

    @Before
    public void setUp() {
        AppTestSupport.setUpHost();
    }

    @After
    public void tearDown() throws InterruptedException {
        AppTestSupport.closeDialogs();
    }

    private static MedioOfferActions showOffer(OffersTabActivityGroup group, String offerId) {
        follow(group, "offer://ShowOffer:" + offerId);
        assertTrue(current(group) instanceof DealDetailsActivity);
        return (MedioOfferActions) Shadows.shadowOf(web(current(group))).getJavascriptInterface("MedioOfferActions");
    }

    /**
     * Consumes the next started intent, so each buy action must be checked right after it; the
     * offer travels as a Serializable extra under the app's offer key.
     */
    private static String purchasedOfferId() {
        Intent intent = AppTestSupport.nextStarted();
        assertEquals(PurchasePrepaidActivity.class.getName(), intent.getComponent().getClassName());
        return ((Offer) intent.getSerializableExtra("com.soldanor.client.android.offers.offer")).getId();
    }

    @Test
    public void showOfferOpensDetailsByTypeAndBuysTheOfferOrAnOption() throws Exception {
        OffersTabActivityGroup group = openTabs(true);
        MedioOfferActions actions = showOffer(group, "sea-cruise");
        assertEquals("file:///android_asset/ppdetails.html", url(current(group)));
        // The details page's feed bridge must hold the shown offer at index 0.
        MedioOffersFeed feed = (MedioOffersFeed) Shadows.shadowOf(web(current(group))).getJavascriptInterface("MedioOfferFeed");
        assertEquals("sea-cruise", feed.elementAt(0).getId());

        actions.purchaseRequested();
        assertEquals("sea-cruise", purchasedOfferId());
        // Option 1 must buy the offer the server lists as sea-cruise-2, not the main offer.
        actions.optionRequested(1);
        assertEquals("sea-cruise-2", purchasedOfferId());
        actions.showMap();
        Intent map = AppTestSupport.nextStarted();
        assertEquals(Intent.ACTION_VIEW, map.getAction());
        assertTrue(map.getDataString().endsWith("q=1200+Alaskan+Way+Seattle%2C+WA+98101"));
        actions.showCreative();
        assertEquals("http://127.0.0.1:8470/creative/sea-cruise",
                AppTestSupport.nextStarted().getStringExtra("url"));

        // Back returns the group to the list, so the next link is followed from there; the second
        // offer then opens a different details page, showing that the page depends on the offer.
        group.onBackPressed();
        showOffer(group, "sea-coffee");
        assertEquals("file:///android_asset/posdetails.html", url(current(group)));
    }

    @Test
    public void purchaseSignedOutAsksToSignUpAndSignUpOpensWelcome() throws Exception {
        OffersTabActivityGroup group = openTabs(false);
        // the page's calls arrive on the web view's own thread
        Thread bridge = new Thread(showOffer(group, "sea-cruise")::purchaseRequested);
        // Joining the thread makes sure the purchase call has returned before the main looper is
        // idled to run whatever it posted, here the sign-up dialog.
        bridge.start();
        bridge.join();
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(AppTestSupport.app().getString(R.string.purchase_sign_up_required),
                Shadows.shadowOf(dialog).getMessage().toString());
        // For a signed-out user, the dialog's positive button must lead to the welcome screen;
        // idling again runs the work the click posted.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        assertEquals(AccountWelcomeActivity.class.getName(), AppTestSupport.nextStarted().getComponent().getClassName());
    }

    @Test
    public void popupHidesAddToWalletForPrepaidAndBuyNowForPointOfSale() throws Exception {
        OffersTabActivityGroup group = openTabs(true);
        Object listener = Shadows.shadowOf(web(current(group))).getJavascriptInterface("jsOfferListener");
        // Looked up by its exact parameter types, so a change to the listener's signature fails
        // here with NoSuchMethodException.
        Method clicked = listener.getClass().getMethod("onItemClicked",
                String.class, int.class, int.class, int.class, int.class, int.class);

        // sea-cruise must show a popup with add-to-wallet hidden and buy-now visible; sea-coffee
        // below must show the reverse.
        clicked.invoke(listener, "sea-cruise", 0, 0, 0, 100, 50);
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        Dialog popup = ShadowDialog.getLatestDialog();
        assertTrue(popup.isShowing());
        assertEquals(View.GONE, popup.findViewById(R.id.addToWalletButton).getVisibility());
        assertEquals(View.VISIBLE, popup.findViewById(R.id.buyNowButton).getVisibility());

        clicked.invoke(listener, "sea-coffee", 0, 0, 0, 100, 50);
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        popup = ShadowDialog.getLatestDialog();
        assertEquals(View.VISIBLE, popup.findViewById(R.id.addToWalletButton).getVisibility());
        assertEquals(View.GONE, popup.findViewById(R.id.buyNowButton).getVisibility());

        // an offer no longer in the list opens nothing
        clicked.invoke(listener, "gone-offer", 0, 0, 0, 100, 50);
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        // With no new dialog, the latest one is still the sea-coffee popup.
        assertEquals(popup, ShadowDialog.getLatestDialog());
    }
}
