/*
 * Checks the change-password screen against the replacement server. setUp signs up an account with
 * the password secret, opens its details page and follows the change-password link. Each test then
 * submits through the page's bridge. A correct old password must change both the server's user and
 * the locally stored credentials and close the screen. A wrong one must show the server's error
 * dialog and change neither.
 */
package com.soldanor.client.android.offers;

import static com.soldanor.client.android.offers.AccountDetailsTest.details;
import static com.soldanor.client.android.offers.AccountDetailsTest.open;
import static com.soldanor.client.android.offers.AppTestSupport.call;
import static com.soldanor.client.android.offers.AppTestSupport.closeLastDialog;
import static com.soldanor.client.android.offers.AppTestSupport.dialogMessage;
import static com.soldanor.client.android.offers.AppTestSupport.signUp;
import static com.soldanor.client.android.offers.AppTestSupport.storedCredentials;
import static com.soldanor.client.android.offers.AppTestSupport.waitForDialog;
import static com.soldanor.client.android.offers.AppTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.app.Activity;

import com.soldanor.stubs.server.OffersServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ChangePasswordTest {

    private OffersServer m_server;
    private Activity m_changePassword;

    @Before
    public void setUp() throws Exception {
        m_server = AppTestSupport.setUpHost();
        // signUp returns the user-details intent once sign-up has started it; the account it
        // creates has the password secret that both tests compare against.
        Activity details = open(signUp(), R.id.webviewLayout, "file:///android_asset/acct_page_01.html");
        details(details, "onChangePassword");
        m_changePassword = open(AppTestSupport.nextStarted(), R.id.webviewLayout,
                "file:///android_asset/change_password.html");
    }

    @After
    public void tearDown() throws InterruptedException {
        AppTestSupport.closeDialogs();
    }

    private void submit(String oldPassword) throws Exception {
        // Only the old password varies between tests; the new value is the same in both of the
        // later fields.
        call(m_changePassword, R.id.webviewLayout, "ChangePasswordBridge", "onSubmit", oldPassword, "n3w", "n3w");
    }

    @Test
    public void changesPasswordOnServerAndInStoredCredentials() throws Exception {
        submit("secret");
        // The change is answered over HTTP, so the test polls until the screen finishes before it
        // reads server and stored state.
        waitUntil(m_changePassword::isFinishing);
        assertEquals("n3w", m_server.getUsers().get(0).getPassword());
        assertEquals("n3w", storedCredentials().getPassword());
        // A successful change must only close the screen, not start another.
        assertNull(AppTestSupport.nextStarted());
    }

    @Test
    public void wrongOldPasswordShowsServerErrorAndKeepsCredentials() throws Exception {
        submit("wrong");
        assertEquals("The e-mail address or password is wrong", dialogMessage(waitForDialog()));
        // Waits until the error dialog is actually gone, since one opened from the HTTP thread
        // closes there, before checking that the screen stayed open.
        closeLastDialog();
        assertFalse(m_changePassword.isFinishing());
        assertEquals("secret", m_server.getUsers().get(0).getPassword());
        assertEquals("secret", storedCredentials().getPassword());
    }
}
