/*
 * Drives the account terms and welcome screens in Robolectric. Each test asks the engine to show a
 * screen, starts the intent it queued with AppTestSupport.start, then clicks buttons or calls the
 * page's JavaScript bridge objects. It then checks which page loaded and which intent was queued
 * next. nextScreen consumes the queued intent, so each check sees only the screen opened by the
 * step just before it. The terms tests also check the accepted flag in UserPrefs and that a
 * decline brings the terms back on the next start, and the welcome tests check where each welcome
 * action leads.
 */
package com.soldanor.client.android.offers;

import static com.soldanor.client.android.offers.AppTestSupport.call;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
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

@RunWith(RobolectricTestRunner.class)
public class AccountTermsWelcomeTest {

    /**
     * The application object under test, read once per test from the Robolectric runtime after the
     * host is set up.
     */
    private AppEngine m_app;

    @Before
    public void setUp() {
        // Must run before app() so the platform flag and the replacement server are ready; it also
        // resets the server, so tests do not see one another's data.
        AppTestSupport.setUpHost();
        m_app = AppTestSupport.app();
    }

    @After
    public void tearDown() throws InterruptedException {
        AppTestSupport.closeDialogs();
    }

    /**
     * Reads the URL the shadowed web view loaded last, so it follows in-page switches such as
     * terms to privacy policy and back. FacebookSignupTest also uses it.
     */
    static String loadedPage(Activity activity) {
        return Shadows.shadowOf((WebView) activity.findViewById(R.id.webviewLayout)).getLastLoadedUrl();
    }

    /**
     * If nothing was started, nextStarted returns null and this fails with a NullPointerException
     * rather than an assertion message.
     */
    private static String nextScreen() {
        return AppTestSupport.nextStarted().getComponent().getClassName();
    }

    private static boolean shown(Activity activity, int id) {
        return activity.findViewById(id).getVisibility() == View.VISIBLE;
    }

    @Test
    public void termsShowPrivacyPolicyAndAcceptOpensWelcome() throws Exception {
        m_app.showAccountTerms();
        Activity terms = AppTestSupport.start(AppTestSupport.nextStarted());
        assertEquals("file:///android_asset/acct_terms.html", loadedPage(terms));
        assertTrue(shown(terms, R.id.tosButtonsContainer));

        // call idles the main looper after invoking the bridge, so the page switch and the swapped
        // button rows are already visible to the asserts below.
        call(terms, R.id.webviewLayout, "termsBridge", "showPrivacyPolicy");
        assertEquals("file:///android_asset/privacy_policy.html", loadedPage(terms));
        assertTrue(shown(terms, R.id.privacyPolicyButtonsContainer));
        assertFalse(shown(terms, R.id.tosButtonsContainer));
        // Back on the privacy page must return to the terms page, not finish the screen.
        terms.findViewById(R.id.backButton).performClick();
        assertEquals("file:///android_asset/acct_terms.html", loadedPage(terms));

        terms.findViewById(R.id.acceptButton).performClick();
        assertTrue(terms.isFinishing());
        assertEquals(AccountWelcomeActivity.class.getName(), nextScreen());
        // Reloads the preferences before reading them, so the check reads the stored value rather
        // than whatever the singleton held before.
        UserPrefs.getInstance().load(m_app);
        assertTrue(UserPrefs.getInstance().getIsTermsAccepted());
    }

    @Test
    public void declineClosesAndTermsShowOnNextStart() throws Exception {
        m_app.showAccountTerms();
        Activity terms = AppTestSupport.start(AppTestSupport.nextStarted());
        terms.findViewById(R.id.declineButton).performClick();
        assertTrue(terms.isFinishing());

        AppTestSupport.start(new Intent(m_app, StartupActivity.class));
        // Idles five seconds of main-looper time so the startup screen's posted and delayed work
        // runs before its next screen is read; without it nextScreen may find nothing.
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(5));
        assertEquals(AccountTermsActivity.class.getName(), nextScreen());
    }

    @Test
    public void welcomeOpensEachScreen() throws Exception {
        m_app.showAccountWelcome();
        Activity welcome = AppTestSupport.start(AppTestSupport.nextStarted());
        assertEquals("file:///android_asset/acct_welcome.html", loadedPage(welcome));

        call(welcome, R.id.webviewLayout, "AccountListener", "onEmailSignup");
        assertEquals(AccountEmailSignup.class.getName(), nextScreen());
        call(welcome, R.id.webviewLayout, "AccountListener", "onFacebookSignup");
        assertEquals(FacebookSignupActivity.class.getName(), nextScreen());
        // Opening Facebook sign-up from the welcome screen must leave the engine out of
        // sign-in-only mode.
        assertFalse(m_app.isFacebookSignInOnly());
        call(welcome, R.id.webviewLayout, "AccountListener", "onSignIn");
        assertEquals(AccountEmailSignin.class.getName(), nextScreen());
        call(welcome, R.id.webviewLayout, "AccountListener", "onSkip");
        // With no home regions set, skip must open city selection with the location-only extra
        // true; the default false passed to getBooleanExtra makes a missing extra fail the check.
        Intent city = AppTestSupport.nextStarted();
        assertEquals(AccountSelectCity.class.getName(), city.getComponent().getClassName());
        assertTrue(city.getBooleanExtra(AccountSelectCity.LOCATION_ONLY_KEY, false));
    }

    @Test
    public void skipWithHomeRegionsOpensOffersTab() throws Exception {
        // A home region set before the welcome screen starts changes where skip leads: to the
        // offers tab group on today's deals instead of city selection.
        m_app.getCurrentUser().setHomeRegions(Arrays.asList(new Region("SEA")));
        m_app.showAccountWelcome();
        Activity welcome = AppTestSupport.start(AppTestSupport.nextStarted());
        call(welcome, R.id.webviewLayout, "AccountListener", "onSkip");
        Intent tab = AppTestSupport.nextStarted();
        assertEquals(OffersTabActivityGroup.class.getName(), tab.getComponent().getClassName());
        assertEquals(OffersTabActivityGroup.TODAYS_DEALS_ACTIVITY_ID,
                tab.getStringExtra(OffersTabActivityGroup.EXTRA_KEY_SHOW_ACTIVITY_ID));
    }
}
