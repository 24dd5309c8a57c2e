/*
 * Drives the help screen through the JavaScript bridge its WebView exposes, calling bridge methods
 * the way the page's links do. setUp fills in the current user, opens help and checks which asset
 * page it loaded. It then reads that same asset's HTML to map each link id to the bridge method
 * its onclick calls. click invokes that method by reflection and returns the next intent the app
 * started. The tests check the version the bridge reports and the intent each link starts,
 * including contact URLs built from the user's details and a market link that changes once an app
 * resolves market: URIs.
 */
package com.soldanor.client.android.offers;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;

import com.soldanor.offers.model.User;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

@RunWith(RobolectricTestRunner.class)
public class HelpTest {

    /**
     * The object the screen registered under jsHelpBridge; its type is reached only by reflection.
     */
    private Object m_bridge;
    /**
     * Maps link id to bridge method name, filled from the page in setUp; for a link id absent from
     * the page, click hands getMethod a null name and the test fails.
     */
    private final Map<String, String> m_links = new HashMap<String, String>();

    @Before
    public void setUp() throws Exception {
        AppTestSupport.setUpHost();
        AppEngine app = AppTestSupport.app();
        User user = app.getCurrentUser();
        // These three fields feed the contact and feedback URLs asserted later, where the email's
        // @ comes back escaped as %40.
        user.setFirstName("Ann");
        user.setLastName("Lee");
        user.setEmail("ann@example.com");

        app.showHelp();
        HelpActivity help = AppTestSupport.start(AppTestSupport.nextStarted());
        WebView webView = (WebView) help.findViewById(R.id.webviewLayout);
        assertEquals("file:///android_asset/help_01.html", Shadows.shadowOf(webView).getLastLoadedUrl());
        m_bridge = Shadows.shadowOf(webView).getJavascriptInterface("jsHelpBridge");

        // The bridge method each link of the page calls, by link id.
        try (InputStream in = help.getAssets().open("help_01.html")) {
            // Captures an id and the bridge call in the same tag, with no > between them and id
            // first: id="termsLink" … onclick="jsHelpBridge.x()" maps termsLink to x.
            Matcher m = Pattern.compile("id=\"(\\w+)\"[^>]*onclick=\"jsHelpBridge\\.(\\w+)\\(\\)")
                    .matcher(new String(in.readAllBytes(), "UTF-8"));
            while (m.find()) {
                m_links.put(m.group(1), m.group(2));
            }
        }
    }

    @After
    public void tearDown() throws InterruptedException {
        AppTestSupport.closeDialogs();
    }

    /** Clicks a link of the page and returns the intent the app started. */
    private Intent click(String linkId) throws Exception {
        // Invokes the no-argument method the page's onclick calls; the intent is read only
        // afterwards, so the method must have started it before returning.
        m_bridge.getClass().getMethod(m_links.get(linkId)).invoke(m_bridge);
        return AppTestSupport.nextStarted();
    }

    @Test
    public void helpPageShowsVersionAndOpensEachLink() throws Exception {
        Object version = m_bridge.getClass().getMethod("getAppVersion").invoke(m_bridge);
        assertEquals("1.0", version);

        Intent terms = click("termsLink");
        assertEquals(AccountTermsActivity.class.getName(), terms.getComponent().getClassName());
        AccountTermsActivity termsScreen = AppTestSupport.start(terms);
        // Opened from help, the terms screen hides its accept buttons.
        assertEquals(View.GONE, termsScreen.findViewById(R.id.tosButtonsContainer).getVisibility());

        assertEquals(ThirdPartyLicensesActivity.class.getName(),
                click("licensesLink").getComponent().getClassName());

        // One template serves both contact links; only the category differs, so CAT is replaced
        // for each link.
        String contact = "http://127.0.0.1:8470/contact?source=android&firstName=Ann&lastName=Lee"
                + "&returnAddress=ann%40example.com&category=CAT&appId=com.soldanor.client.android.offers";
        Intent contactUs = click("contactUsLink");
        assertEquals(Intent.ACTION_VIEW, contactUs.getAction());
        assertEquals(contact.replace("CAT", "QUESTION"), contactUs.getDataString());
        assertEquals(contact.replace("CAT", "FEEDBACK"), click("feedbackLink").getDataString());

        // With nothing registered to resolve a market: URI, the link opens this http address; the
        // next test covers the other case.
        assertEquals("http://market.android.com/details?id=com.soldanor.client.android.offers",
                click("marketLink").getDataString());
        assertEquals("http://127.0.0.1:8470/hints", click("hintsLink").getDataString());
        Intent site = click("webSiteLink");
        assertEquals(Intent.ACTION_VIEW, site.getAction());
        assertEquals("http://127.0.0.1:8470/", site.getDataString());
    }

    @Test
    public void marketLinkOpensMarketAppWhenOneAnswers() throws Exception {
        // Registering a resolver for this exact intent makes the package manager answer it, so the
        // market link then carries the market: URI instead of the http one.
        Intent market = new Intent(Intent.ACTION_VIEW,
                Uri.parse("market://details?id=com.soldanor.client.android.offers"));
        ResolveInfo app = new ResolveInfo();
        app.activityInfo = new ActivityInfo();
        app.activityInfo.packageName = "market.app";
        app.activityInfo.name = "market.app.Details";
        Shadows.shadowOf(AppTestSupport.app().getPackageManager()).addResolveInfoForIntent(market, app);
        assertEquals(market.getDataString(), click("marketLink").getDataString());
    }
}
