/*
 * Drives the account details screens against a stub offers server: the first account page opened
 * from signUp's intent, and the settings page reached later. Page actions are made by calling the
 * screen's WebView interface methods directly. Results are checked both through the screen's
 * getters and in the users the server stored. One test completes the survey, picks a city and then
 * edits the saved values. The other checks each refusal message and that nothing reaches the
 * server until the user skips.
 */
package com.soldanor.client.android.offers;

import static com.soldanor.client.android.offers.AppTestSupport.call;
import static com.soldanor.client.android.offers.AppTestSupport.dialogMessage;
import static com.soldanor.client.android.offers.AppTestSupport.signUp;
import static com.soldanor.client.android.offers.AppTestSupport.waitForDialog;
import static com.soldanor.client.android.offers.AppTestSupport.waitForStart;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;

import com.soldanor.offers.model.User;
import com.soldanor.services.offers.proto.OffersProtocolBuffers;
import com.soldanor.stubs.server.OffersServer;

import java.util.Arrays;
import java.util.Calendar;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class AccountDetailsTest {

    /**
     * Stub server set up for each test; its getUsers list shows what the app sent.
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

    /**
     * Calls a method of the object named AccountDetails on the screen's webviewLayout view and
     * returns its result.
     */
    static Object details(Activity activity, String method, Object... args) throws Exception {
        return call(activity, R.id.webviewLayout, "AccountDetails", method, args);
    }

    /** Builds the screen an intent names and returns it with the page it loaded in onCreate. */
    static <T extends Activity> T open(Intent intent, int webViewId, String page) throws Exception {
        // Unchecked because the class comes from the intent's component name at run time.
        @SuppressWarnings("unchecked")
        Class<T> cls = (Class<T>) Class.forName(intent.getComponent().getClassName());
        ActivityController<T> created = Robolectric.buildActivity(cls, intent).create();
        WebView webView = created.get().findViewById(webViewId);
        // Checked after create alone, since the page must already be loaded in onCreate before the
        // screen is started, resumed and made visible.
        assertEquals(page, Shadows.shadowOf(webView).getLastLoadedUrl());
        return created.start().resume().visible().get();
    }

    @Test
    public void surveySavesDetailsOnServerAndOpensOffers() throws Exception {
        Activity details = open(signUp(), R.id.webviewLayout, "file:///android_asset/acct_page_01.html");
        // The page's getters return the names and email of the user that signUp set up.
        assertEquals("Ann Lee ann@example.com", details(details, "getFirstName") + " "
                + details(details, "getLastName") + " " + details(details, "getEmail"));
        details(details, "onChangeCity");
        Activity city = AppTestSupport.start(AppTestSupport.nextStarted());
        // Saving the city name in the region screen updates the details screen, which then reports
        // Seattle; the server later stores it as region id SEA.
        call(city, R.id.webview, "AccountRegions", "onSaveRegions", (Object) new String[] {"Seattle"});
        assertEquals("Seattle", details(details, "getRegions"));

        // The arguments are day, month, year, a male flag (false here, stored as FEMALE), the
        // chosen categories, then first name, last name and email, which are null on this page.
        details(details, "onSubmit", "4", "7", "1980", false, new String[] {"dining", "travel"}, null, null, null);
        assertEquals(OffersTabActivityGroup.class.getName(), waitForStart().getComponent().getClassName());
        OffersProtocolBuffers.User stored = m_server.getUsers().get(0);
        assertEquals(Arrays.asList("SEA"), stored.getHomeRegionList());
        assertEquals(Arrays.asList("dining", "travel"), stored.getCategoryIdList());
        assertEquals(OffersProtocolBuffers.Gender.FEMALE, stored.getGender());

        // After the survey the settings page shows what was saved, and saves edited names too.
        AppTestSupport.app().showAccountUserDetails();
        details = open(AppTestSupport.nextStarted(), R.id.webviewLayout, "file:///android_asset/acct_settings.html");
        // Read back as day/month/year: 4, 7, 1980.
        assertEquals("4/7/1980", details(details, "getBirthDay") + "/" + details(details, "getBirthMonth") + "/"
                + details(details, "getBirthYear"));
        // Not male, travel chosen, health never chosen.
        assertEquals(Arrays.asList(false, true, false), Arrays.asList(details(details, "isMale"),
                details(details, "isCategoryExist", "travel"), details(details, "isCategoryExist", "health")));
        details(details, "onSubmit", "4", "7", "1980", false, new String[] {"travel"}, "Anna", "Lee", "ann@example.com");
        assertEquals(OffersTabActivityGroup.class.getName(), waitForStart().getComponent().getClassName());
        assertEquals("Anna", m_server.getUsers().get(0).getFirstName());
    }

    @Test
    public void refusesMissingCityBadBirthdayAndUnderAgeSendingNothing() throws Exception {
        Activity details = open(signUp(), R.id.webviewLayout, "file:///android_asset/acct_page_01.html");
        String[] none = new String[0];
        // With no city chosen, submit is refused even though the birthday is valid.
        details(details, "onSubmit", "4", "7", "1980", true, none, null, null, null);
        assertEquals("Please select at least one city.", dialogMessage(waitForDialog()));
        WebView webView = details.findViewById(R.id.webviewLayout);
        // The page's skip link, sent through the WebView client, is refused for the same reason.
        Shadows.shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "MedioOffers://skip");
        assertEquals("Please select at least one city.", dialogMessage(waitForDialog()));

        details(details, "onChangeCity");
        Activity city = AppTestSupport.start(AppTestSupport.nextStarted());
        call(city, R.id.webview, "AccountRegions", "onSaveRegions", (Object) new String[] {"Boston"});
        String badDate = "Please enter day, month and year of your birthday in digits, or leave all three empty.";
        // An empty month and then a spelled-out month both fail, since day, month and year must
        // all be digits or all be empty.
        details(details, "onSubmit", "4", "", "1980", true, none, null, null, null);
        assertEquals(badDate, dialogMessage(waitForDialog()));
        details(details, "onSubmit", "4", "July", "1980", true, none, null, null, null);
        assertEquals(badDate, dialogMessage(waitForDialog()));
        // A birth year exactly 13 years back is refused as under age.
        String year = Integer.toString(Calendar.getInstance().get(Calendar.YEAR) - 13);
        details(details, "onSubmit", "4", "7", year, true, none, null, null, null);
        assertEquals("You must be older than 13 to use this app.", dialogMessage(waitForDialog()));

        // None of the refused submits reached the server, and no screen was started.
        assertFalse(m_server.getUsers().get(0).hasBirthDate());
        assertNull(AppTestSupport.nextStarted());
        // With Boston now saved, onSkip opens the offers tab at once.
        details(details, "onSkip");
        assertEquals(OffersTabActivityGroup.class.getName(), AppTestSupport.nextStarted().getComponent().getClassName());
    }
}
