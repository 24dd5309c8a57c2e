/*
 * Drives Facebook sign-up and sign-in in Robolectric against the replacement server. startFacebook
 * opens the welcome or sign-in screen, triggers its Facebook action through the AccountListener
 * bridge and starts the Facebook screen, which must load the server's OAuth page. logIn then
 * reports a login through the JsOffersApp bridge, as the page would. The tests check that sign-up
 * creates the account and stores Facebook credentials, that an existing account is signed in
 * rather than duplicated, and that sign-in alone creates no account. They also check that cancel
 * closes the screen and which URLs the web view may load.
 */
package com.soldanor.client.android.offers;

import static com.soldanor.client.android.offers.AccountSignupSigninTest.seedAccount;
import static com.soldanor.client.android.offers.AccountSignupSigninTest.waitForScreen;
import static com.soldanor.client.android.offers.AccountTermsWelcomeTest.loadedPage;
import static com.soldanor.client.android.offers.AppTestSupport.call;
import static com.soldanor.client.android.offers.AppTestSupport.dialogMessage;
import static com.soldanor.client.android.offers.AppTestSupport.storedCredentials;
import static com.soldanor.client.android.offers.AppTestSupport.waitForDialog;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.soldanor.offers.model.UserCredentials;
import com.soldanor.services.offers.proto.OffersProtocolBuffers;
import com.soldanor.stubs.server.OffersServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

@RunWith(RobolectricTestRunner.class)
public class FacebookSignupTest {

    private OffersServer m_server;
    private AppEngine m_app;

    @Before
    public void setUp() {
        m_server = AppTestSupport.setUpHost();
        m_app = AppTestSupport.app();
    }

    @After
    public void tearDown() throws InterruptedException {
        AppTestSupport.closeDialogs();
    }

    /** Opens the Facebook screen from the welcome screen, or from sign-in, as the user does. */
    private Activity startFacebook(boolean fromSignIn) throws Exception {
        if (fromSignIn) {
            m_app.showSignIn();
        } else {
            m_app.showAccountWelcome();
        }
        Activity from = AppTestSupport.start(AppTestSupport.nextStarted());
        // The sign-in screen's action is onFacebookSignin and the welcome screen's is
        // onFacebookSignup; the tests show that only the sign-up path may create an account.
        call(from, R.id.webviewLayout, "AccountListener", fromSignIn ? "onFacebookSignin" : "onFacebookSignup");
        Activity facebook = AppTestSupport.start(AppTestSupport.nextStarted());
        assertEquals("http://127.0.0.1:8470/facebook/oauth", loadedPage(facebook));
        return facebook;
    }

    private static void logIn(Activity facebook) throws Exception {
        // The asserts read these back as token, Facebook id, e-mail, first name, last name and
        // birth date; the fourth, combined name, is not checked.
        call(facebook, R.id.webviewLayout, "JsOffersApp", "onLoggedIn",
                "token-1", "fb1", "fay@example.com", "Fay Bee", "Fay", "Bee", "7/4/1980");
    }

    @Test
    public void facebookSignupCreatesAccountAndOpensUserDetails() throws Exception {
        Activity facebook = startFacebook(false);
        logIn(facebook);

        // The account is created over HTTP, so the test waits for the next screen before reading
        // any server state.
        assertEquals(AccountUserDetails.class.getName(), waitForScreen());
        assertTrue(facebook.isFinishing());
        OffersProtocolBuffers.User created = m_server.getUsers().get(0);
        assertEquals("fb1/fay@example.com/Fay/Bee", created.getFacebookId() + "/" + created.getEmail()
                + "/" + created.getFirstName() + "/" + created.getLastName());
        // The month/day/year date 7/4/1980 must reach the server as 1980-07-04; startsWith allows
        // anything after the date, such as a time part.
        assertTrue(created.getBirthDate().startsWith("1980-07-04"));
        // The engine's current user must carry the id the server assigned to the new account.
        assertEquals(created.getId(), m_app.getUser(true).getId());
        UserCredentials credentials = storedCredentials();
        assertEquals(UserCredentials.CredentialsType.FACEBOOK, credentials.getType());
        assertEquals("fb1/token-1", credentials.getFacebookId() + "/" + credentials.getFacebookToken());
    }

    @Test
    public void facebookSignupOfExistingAccountSignsIn() throws Exception {
        // An existing account with the same e-mail and Facebook id must be reused: the server
        // keeps one user, and the engine signs in as u1.
        seedAccount("fay@example.com", "fb1");
        logIn(startFacebook(false));

        assertEquals(OffersTabActivityGroup.class.getName(), waitForScreen());
        assertEquals(1, m_server.getUsers().size());
        assertEquals("u1", m_app.getUser(true).getId());
        assertEquals("token-1", storedCredentials().getFacebookToken());
    }

    @Test
    public void facebookFromSignInCreatesNoAccount() throws Exception {
        logIn(startFacebook(true));

        // From sign-in, an unknown Facebook id must produce the server's error dialog and leave
        // the server with no users.
        assertEquals("No account for fb1", dialogMessage(waitForDialog()));
        assertTrue(m_server.getUsers().isEmpty());
    }

    @Test
    public void cancelCloses() throws Exception {
        Activity facebook = startFacebook(false);
        call(facebook, R.id.webviewLayout, "JsOffersApp", "onCancel");
        assertTrue(facebook.isFinishing());
    }

    @Test
    public void onlyTheSignUpSiteAndFacebookLoadBesideTheBridge() throws Exception {
        WebView web = startFacebook(false).findViewById(R.id.webviewLayout);
        WebViewClient client = Shadows.shadowOf(web).getWebViewClient();
        // false lets the web view load the URL itself and true keeps it from loading there;
        // Facebook's login page and the server's OAuth callback load, while any other host does
        // not.
        assertFalse(client.shouldOverrideUrlLoading(web, "https://www.facebook.com/login.php"));
        assertFalse(client.shouldOverrideUrlLoading(web, "http://127.0.0.1:8470/facebook/oauth?code=1"));
        assertTrue(client.shouldOverrideUrlLoading(web, "http://elsewhere.example/page"));
    }
}
