/*
 * Tests the email sign-up and sign-in screens against a stub offers server. Where needed, each
 * test first seeds server data over HTTP. It then opens a screen through the app's show methods
 * and calls the page's AccountListener methods directly. Finally it checks the next screen, the
 * server's users, the app's current user, its stored credentials and its wallet. Outcomes that
 * follow a server round trip are read through the wait helpers rather than right after the call.
 */
package com.soldanor.client.android.offers;

import static com.soldanor.client.android.offers.AccountTermsWelcomeTest.loadedPage;
import static com.soldanor.client.android.offers.AppTestSupport.call;
import static com.soldanor.client.android.offers.AppTestSupport.dialogMessage;
import static com.soldanor.client.android.offers.AppTestSupport.post;
import static com.soldanor.client.android.offers.AppTestSupport.storedCredentials;
import static com.soldanor.client.android.offers.AppTestSupport.waitForDialog;
import static com.soldanor.client.android.offers.AppTestSupport.waitForStart;
import static com.soldanor.client.android.offers.AppTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.soldanor.offers.model.UserCredentials;
import com.soldanor.services.offers.proto.OffersProtocolBuffers;
import com.soldanor.stubs.server.OffersServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AccountSignupSigninTest {

    /**
     * Stub server whose getUsers list shows what the app created.
     */
    private OffersServer m_server;
    /**
     * The app under test, taken from AppTestSupport after the host is set up.
     */
    private AppEngine m_app;

    @Before
    public void setUp() {
        m_server = AppTestSupport.setUpHost();
        m_app = AppTestSupport.app();
    }

    /**
     * Closes the dialogs a test left open. Error dialogs are built on the HTTP thread, where an open
     * one would later fail a layout pass after the test's display is gone and end that thread.
     */
    @After
    public void tearDown() throws InterruptedException {
        AppTestSupport.closeDialogs();
    }

    /**
     * Waits for the next started activity and returns its class name, for comparison with a screen
     * class.
     */
    static String waitForScreen() throws InterruptedException {
        return waitForStart().getComponent().getClassName();
    }

    /** An account on the server (id u1) with home region SEA and one wallet offer, sea-coffee. */
    static void seedAccount(String email, String facebookId) throws Exception {
        // Creates the user with password secret, then adds one unit of sea-coffee to that user's
        // wallet, authenticating with the same email and password.
        post("/users", OffersProtocolBuffers.User.newBuilder().setEmail(email).setPassword("secret")
                .setFacebookId(facebookId).setFirstName("Ann").addHomeRegion("SEA").build());
        post("/users/u1/offers/sea-coffee?quantity=1", OffersProtocolBuffers.UserCredentials.newBuilder()
                .setEmail(email).setPassword("secret").build());
    }

    private Activity startSignIn() throws Exception {
        m_app.showSignIn();
        Activity signIn = AppTestSupport.start(AppTestSupport.nextStarted());
        // Confirms the screen loaded its sign-in page before any test calls its listener.
        assertEquals("file:///android_asset/sign_in.html", loadedPage(signIn));
        return signIn;
    }

    private Activity startEmailSignup() throws Exception {
        m_app.showAccountEmailSignup();
        Activity signup = AppTestSupport.start(AppTestSupport.nextStarted());
        assertEquals("file:///android_asset/acct_email.html", loadedPage(signup));
        return signup;
    }

    @Test
    public void emailSignupCreatesAccountAndOpensUserDetails() throws Exception {
        Activity signup = startEmailSignup();
        // onSubmit takes first name, last name, email and password, in that order.
        call(signup, R.id.webviewLayout, "AccountListener", "onSubmit", "Ann", "Lee", "ann@example.com", "secret");

        assertEquals(AccountUserDetails.class.getName(), waitForScreen());
        assertTrue(signup.isFinishing());
        OffersProtocolBuffers.User created = m_server.getUsers().get(0);
        assertEquals("ann@example.com/secret/Ann/Lee",
                created.getEmail() + "/" + created.getPassword() + "/" + created.getFirstName() + "/" + created.getLastName());
        // The app now holds the user the server created.
        assertEquals(created.getId(), m_app.getUser(true).getId());
        UserCredentials credentials = storedCredentials();
        assertEquals(UserCredentials.CredentialsType.EMAIL, credentials.getType());
        assertEquals("ann@example.com/secret", credentials.getEmail() + "/" + credentials.getPassword());
    }

    @Test
    public void sameEmailShowsAccountExistsWhoseSignInOpensSignIn() throws Exception {
        seedAccount("ann@example.com", "");
        Activity signup = startEmailSignup();
        call(signup, R.id.webviewLayout, "AccountListener", "onSubmit", "Ann", "Lee", "ann@example.com", "other");

        AlertDialog dialog = waitForDialog();
        assertEquals("An account for ann@example.com already exists. Sign in instead?", dialogMessage(dialog));
        // Accepting the dialog opens the email sign-in screen.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(AccountEmailSignin.class.getName(), waitForScreen());
        // The sign-up screen finishes after the dialog rather than at once, so the test polls for
        // it.
        waitUntil(signup::isFinishing);
        // No second account was created.
        assertEquals(1, m_server.getUsers().size());
    }

    @Test
    public void signInStoresUserDownloadsWalletAndOpensOffersTab() throws Exception {
        seedAccount("ann@example.com", "");
        Activity signIn = startSignIn();
        // Here onSubmit takes just the email and password.
        call(signIn, R.id.webviewLayout, "AccountListener", "onSubmit", "ann@example.com", "secret");

        assertEquals(OffersTabActivityGroup.class.getName(), waitForScreen());
        assertTrue(signIn.isFinishing());
        assertEquals("u1", m_app.getUser(true).getId());
        // The home region arrives from the server as region id SEA.
        assertEquals("SEA", m_app.getCurrentUser().getHomeRegions().iterator().next().getId());
        assertEquals("secret", storedCredentials().getPassword());
        // The wallet offer seeded on the server is downloaded into the app's wallet items, keyed
        // by offer id.
        assertTrue(m_app.getWalletItems().containsKey("sea-coffee"));
    }

    @Test
    public void signInWithoutHomeRegionsOpensUserDetails() throws Exception {
        // A user with no home region, created without calling seedAccount.
        post("/users", OffersProtocolBuffers.User.newBuilder().setEmail("bo@example.com").setPassword("pw").build());
        Activity signIn = startSignIn();
        call(signIn, R.id.webviewLayout, "AccountListener", "onSubmit", "bo@example.com", "pw");

        // Without a home region, sign-in leads to the user details screen instead of the offers
        // tab, and the credentials are still stored.
        assertEquals(AccountUserDetails.class.getName(), waitForScreen());
        assertEquals("bo@example.com", storedCredentials().getEmail());
    }

    @Test
    public void wrongPasswordShowsErrorAndKeepsNoCredentials() throws Exception {
        seedAccount("ann@example.com", "");
        // Valid credentials are saved beforehand, so the assertions below show that a failed
        // sign-in clears them.
        UserCredentials old = new UserCredentials(UserCredentials.CredentialsType.EMAIL);
        old.setEmail("ann@example.com");
        old.setPassword("secret");
        m_app.saveUserCredentials(old);
        Activity signIn = startSignIn();
        call(signIn, R.id.webviewLayout, "AccountListener", "onSubmit", "ann@example.com", "wrong");

        assertEquals("The e-mail address or password is wrong", dialogMessage(waitForDialog()));
        assertNull(storedCredentials());
        // A failed sign-in starts no screen.
        assertNull(AppTestSupport.nextStarted());
    }

    @Test
    public void signInLinksDoWhatTheyName() throws Exception {
        Activity signIn = startSignIn();
        call(signIn, R.id.webviewLayout, "AccountListener", "onForgotPassword");
        // Forgot password loads the site's page in the same WebView instead of starting a screen.
        assertEquals("https://www.offers-site.example/mobile.html#go=forgotpass", loadedPage(signIn));
        call(signIn, R.id.webviewLayout, "AccountListener", "onCreateAccount");
        assertEquals(AccountEmailSignup.class.getName(), AppTestSupport.nextStarted().getComponent().getClassName());
        assertTrue(signIn.isFinishing());

        // A fresh sign-in screen for each link, since every link finishes the screen it was used
        // on.
        signIn = startSignIn();
        // Facebook sign-in opens the Facebook sign-up screen and puts the app in Facebook-only
        // sign-in mode.
        call(signIn, R.id.webviewLayout, "AccountListener", "onFacebookSignin");
        assertEquals(FacebookSignupActivity.class.getName(), AppTestSupport.nextStarted().getComponent().getClassName());
        assertTrue(m_app.isFacebookSignInOnly());
        assertTrue(signIn.isFinishing());

        signIn = startSignIn();
        // Cancel only finishes the screen and starts nothing.
        call(signIn, R.id.webviewLayout, "AccountListener", "onCancel");
        assertTrue(signIn.isFinishing());
        assertNull(AppTestSupport.nextStarted());
    }
}
