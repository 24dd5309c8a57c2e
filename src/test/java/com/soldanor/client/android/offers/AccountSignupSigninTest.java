package com.soldanor.client.android.offers;

import static com.soldanor.client.android.offers.AppTestSupport.waitUntil;
import static com.soldanor.client.android.offers.AccountTermsWelcomeTest.callBridge;
import static com.soldanor.client.android.offers.AccountTermsWelcomeTest.loadedPage;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;

import com.google.protobuf.Message;
import com.soldanor.client.android.objectstore.DatabaseBackedCache;
import com.soldanor.client.android.objectstore.SerializableValueTransformer;
import com.soldanor.client.android.objectstore.StorageBackedCache;
import com.soldanor.offers.model.UserCredentials;
import com.soldanor.services.offers.proto.OffersProtocolBuffers;
import com.soldanor.stubs.server.OffersServer;

import java.io.OutputStream;
import java.io.Serializable;
import java.net.HttpURLConnection;
import java.net.URL;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class AccountSignupSigninTest {

    private OffersServer m_server;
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



    static String waitForScreen() throws InterruptedException {
        Intent[] next = new Intent[1];
        waitUntil(() -> (next[0] = AppTestSupport.nextStarted()) != null);
        return next[0].getComponent().getClassName();
    }

    static AlertDialog waitForDialog() throws InterruptedException {
        waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    static String dialogMessage(AlertDialog dialog) {
        return String.valueOf(Shadows.shadowOf(dialog).getMessage());
    }

    /** The credentials the app keeps in its app objects database. */
    static UserCredentials storedCredentials(AppEngine app) {
        DatabaseBackedCache<String, Serializable> db = new DatabaseBackedCache<String, Serializable>(
                StorageBackedCache.CacheStorage.InternalPersistent, SerializableValueTransformer.instance(),
                "appobjects", 0, false);
        db.init(app, false);
        try {
            return (UserCredentials) db.get("userCredKey");
        } finally {
            db.shutdown();
        }
    }

    /** Sends a request to the replacement server as another client would, to set up its data. */
    static void post(String path, Message body) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:8470" + path).openConnection();
        c.setDoOutput(true);
        try (OutputStream os = c.getOutputStream()) {
            os.write(body.toByteArray());
        }
        assertEquals(200, c.getResponseCode());
        c.disconnect();
    }

    /** An account on the server (id u1) with home region SEA and one wallet offer, sea-coffee. */
    static void seedAccount(String email, String facebookId) throws Exception {
        post("/users", OffersProtocolBuffers.User.newBuilder().setEmail(email).setPassword("secret")
                .setFacebookId(facebookId).setFirstName("Ann").addHomeRegion("SEA").build());
        post("/users/u1/offers/sea-coffee?quantity=1", OffersProtocolBuffers.UserCredentials.newBuilder()
                .setEmail(email).setPassword("secret").build());
    }

    private Activity startSignIn() throws Exception {
        m_app.showSignIn();
        Activity signIn = AppTestSupport.start(AppTestSupport.nextStarted());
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
        callBridge(signup, "AccountListener", "onSubmit", "Ann", "Lee", "ann@example.com", "secret");

        assertEquals(AccountUserDetails.class.getName(), waitForScreen());
        assertTrue(signup.isFinishing());
        OffersProtocolBuffers.User created = m_server.getUsers().get(0);
        assertEquals("ann@example.com/secret/Ann/Lee",
                created.getEmail() + "/" + created.getPassword() + "/" + created.getFirstName() + "/" + created.getLastName());
        assertEquals(created.getId(), m_app.getUser(true).getId());
        UserCredentials credentials = storedCredentials(m_app);
        assertEquals(UserCredentials.CredentialsType.EMAIL, credentials.getType());
        assertEquals("ann@example.com/secret", credentials.getEmail() + "/" + credentials.getPassword());
    }

    @Test
    public void sameEmailShowsAccountExistsWhoseSignInOpensSignIn() throws Exception {
        seedAccount("ann@example.com", "");
        Activity signup = startEmailSignup();
        callBridge(signup, "AccountListener", "onSubmit", "Ann", "Lee", "ann@example.com", "other");

        AlertDialog dialog = waitForDialog();
        assertEquals("An account for ann@example.com already exists. Sign in instead?", dialogMessage(dialog));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(AccountEmailSignin.class.getName(), waitForScreen());
        waitUntil(signup::isFinishing);
        assertEquals(1, m_server.getUsers().size());
    }

    @Test
    public void signInStoresUserDownloadsWalletAndOpensOffersTab() throws Exception {
        seedAccount("ann@example.com", "");
        Activity signIn = startSignIn();
        callBridge(signIn, "AccountListener", "onSubmit", "ann@example.com", "secret");

        assertEquals(OffersTabActivityGroup.class.getName(), waitForScreen());
        assertTrue(signIn.isFinishing());
        assertEquals("u1", m_app.getUser(true).getId());
        assertEquals("SEA", m_app.getUser_2().getHomeRegions().iterator().next().getId());
        assertEquals("secret", storedCredentials(m_app).getPassword());
        assertTrue(m_app.getWalletItems().containsKey("sea-coffee"));
    }

    @Test
    public void signInWithoutHomeRegionsOpensUserDetails() throws Exception {
        post("/users", OffersProtocolBuffers.User.newBuilder().setEmail("bo@example.com").setPassword("pw").build());
        Activity signIn = startSignIn();
        callBridge(signIn, "AccountListener", "onSubmit", "bo@example.com", "pw");

        assertEquals(AccountUserDetails.class.getName(), waitForScreen());
        assertEquals("bo@example.com", storedCredentials(m_app).getEmail());
    }

    @Test
    public void wrongPasswordShowsErrorAndKeepsNoCredentials() throws Exception {
        seedAccount("ann@example.com", "");
        UserCredentials old = new UserCredentials(UserCredentials.CredentialsType.EMAIL);
        old.setEmail("ann@example.com");
        old.setPassword("secret");
        m_app.saveUserCredentials(old);
        Activity signIn = startSignIn();
        callBridge(signIn, "AccountListener", "onSubmit", "ann@example.com", "wrong");

        assertEquals("The e-mail address or password is wrong", dialogMessage(waitForDialog()));
        assertNull(storedCredentials(m_app));
        assertNull(AppTestSupport.nextStarted());
    }

    @Test
    public void signInLinksDoWhatTheyName() throws Exception {
        Activity signIn = startSignIn();
        callBridge(signIn, "AccountListener", "onForgotPassword");
        assertEquals("https://www.offers-site.example/mobile.html#go=forgotpass", loadedPage(signIn));
        callBridge(signIn, "AccountListener", "onCreateAccount");
        assertEquals(AccountEmailSignup.class.getName(), AppTestSupport.nextStarted().getComponent().getClassName());
        assertTrue(signIn.isFinishing());

        signIn = startSignIn();
        callBridge(signIn, "AccountListener", "onFacebookSignin");
        assertEquals(FacebookSignupActivity.class.getName(), AppTestSupport.nextStarted().getComponent().getClassName());
        assertTrue(m_app.isFacebookSignInOnly());
        assertTrue(signIn.isFinishing());

        signIn = startSignIn();
        callBridge(signIn, "AccountListener", "onCancel");
        assertTrue(signIn.isFinishing());
        assertNull(AppTestSupport.nextStarted());
    }
}
