/*
 * Checks signing out from two places: the today's deals screen of a signed-in user with a wallet
 * item, and the account details page. confirmSignOut presses the dialog's positive button and
 * checks what sign-out clears: cookies, the user's id and email, stored credentials and wallet
 * items. After sign-out the deals screen shows the sign-in reminder. It also reloads offers for
 * the location alone, now including the offer the wallet had kept out. From user details, with no
 * location known, the city picker opens in location-only mode.
 */
package com.soldanor.client.android.offers;

import static com.soldanor.client.android.offers.AccountDetailsTest.details;
import static com.soldanor.client.android.offers.AccountDetailsTest.open;
import static com.soldanor.client.android.offers.AppTestSupport.post;
import static com.soldanor.client.android.offers.AppTestSupport.signUp;
import static com.soldanor.client.android.offers.AppTestSupport.storedCredentials;
import static com.soldanor.client.android.offers.AppTestSupport.waitForStart;
import static com.soldanor.client.android.offers.AppTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.os.Looper;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebView;

import com.soldanor.offers.model.UserCredentials;
import com.soldanor.services.offers.proto.OffersProtocolBuffers;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class SignOutTest {

    private AppEngine m_app;

    @Before
    public void setUp() {
        AppTestSupport.setUpHost();
        m_app = AppTestSupport.app();
        // A cookie for the server address is set first, so confirmSignOut can check that sign-out
        // removes every cookie.
        CookieManager.getInstance().setCookie("http://127.0.0.1:8470/", "session=1");
    }

    @After
    public void tearDown() throws InterruptedException {
        AppTestSupport.closeDialogs();
    }

    /** Confirms the sign-out dialog and checks what signing out clears. */
    private void confirmSignOut() {
        // Takes the latest alert, so the sign-out dialog must be the last one shown.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Do you want to sign out?", String.valueOf(Shadows.shadowOf(dialog).getMessage()));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling runs the work the button posted before the cleared state is checked.
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        assertFalse(CookieManager.getInstance().hasCookies());
        assertNull(m_app.getUser(true).getId());
        assertNull(m_app.getCurrentUser().getEmail());
        assertNull(storedCredentials());
        assertTrue(m_app.getWalletItems().isEmpty());
    }

    @Test
    public void signOutFromTodaysDealsClearsAccountAndReloadsDeals() throws Exception {
        // Creates the account on the server with SEA as home region, then buys sea-coffee as user
        // u1, so the wallet holds it once signed in.
        post("/users", OffersProtocolBuffers.User.newBuilder().setEmail("ann@example.com").setPassword("secret")
                .addHomeRegion("SEA").build());
        post("/users/u1/offers/sea-coffee?quantity=1", OffersProtocolBuffers.UserCredentials.newBuilder()
                .setEmail("ann@example.com").setPassword("secret").build());
        UserCredentials credentials = new UserCredentials(UserCredentials.CredentialsType.EMAIL);
        credentials.setEmail("ann@example.com");
        credentials.setPassword("secret");
        // Signing in from a plain activity starts the offers tab, which waitForStart waits for.
        m_app.requestSignIn(Robolectric.buildActivity(Activity.class).setup().get(), credentials);
        OffersTabActivityGroup group = AppTestSupport.start(waitForStart());
        assertTrue(m_app.getWalletItems().containsKey("sea-coffee"));
        Location seattle = new Location("network");
        seattle.setLatitude(47.6);
        seattle.setLongitude(-122.3);
        // A Seattle fix gives the engine a location for reloading deals once the account is gone.
        m_app.onLocationChanged(seattle);

        // Reads the child straight from the group's local activity manager, the same lookup
        // GroupShadow answers with.
        TodaysDealsActivity deals = (TodaysDealsActivity) group.getLocalActivityManager().getCurrentActivity();
        WebView page = deals.findViewById(R.id.webviewLayout);
        waitUntil(() -> "file:///android_asset/todaysdeals.html".equals(Shadows.shadowOf(page).getLastLoadedUrl()));
        // While the user is signed in, the wallet item is kept out of the deals.
        assertFalse(m_app.getCurrentOffers().stream().anyMatch(offer -> offer.getId().equals("sea-coffee")));
        deals.findViewById(R.id.signOutTextView).performClick();
        confirmSignOut();
        // Signed out, the toolbar swaps the username for the sign-in reminder.
        assertEquals(View.VISIBLE, deals.findViewById(R.id.signInReminderToolbar).getVisibility());
        assertEquals(View.GONE, deals.findViewById(R.id.usernameToolbar).getVisibility());
        // The deals reload for the location alone, with sea-coffee no longer hidden by the wallet.
        waitUntil(() -> m_app.getCurrentOffers().stream().anyMatch(offer -> offer.getId().equals("sea-coffee"))
                && "file:///android_asset/todaysdeals.html".equals(Shadows.shadowOf(page).getLastLoadedUrl()));
    }

    @Test
    public void signOutFromUserDetailsWithoutLocationOpensCityPicker() throws Exception {
        // signUp yields the intent of the user details screen, which open starts and checks for
        // its page.
        Activity details = open(signUp(), R.id.webviewLayout, "file:///android_asset/acct_page_01.html");
        // Calls onSignOut on the page's interface, as the page's sign-out link does.
        details(details, "onSignOut");
        confirmSignOut();
        // With no location known, sign-out sends the user to the city picker, flagged as
        // location-only.
        Intent next = AppTestSupport.nextStarted();
        assertEquals(AccountSelectCity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra(AccountSelectCity.LOCATION_ONLY_KEY, false));
    }
}
