/*
 * Checks three web screens started from the app. The first is the third-party licenses page, built
 * as HTML data. The second is a rich preview that closes when its page closes the window. The
 * third is an external site page that keeps links inside its own view and closes on back. Each
 * test triggers the app's show method, starts the intent it produced and reads the web view
 * through its shadow.
 */
package com.soldanor.client.android.offers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.webkit.WebView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

@RunWith(RobolectricTestRunner.class)
public class WebScreensTest {

    @Before
    public void setUp() {
        AppTestSupport.setUpHost();
    }

    @After
    public void tearDown() throws InterruptedException {
        AppTestSupport.closeDialogs();
    }

    private static ShadowWebView web(Activity activity, int id) {
        return Shadows.shadowOf((WebView) activity.findViewById(id));
    }

    @Test
    public void licensesShowOneSectionPerLibraryWithItsText() throws Exception {
        AppTestSupport.app().showThirdPartyLicenses();
        Activity licenses = AppTestSupport.start(AppTestSupport.nextStarted());

        // The licenses page is loaded as data with a base URL, so its HTML is read from that call
        // rather than from a loaded URL.
        String html = web(licenses, R.id.webviewLayout).getLastLoadDataWithBaseURL().data;
        // Splitting on div yields the text before the first div plus one piece per section, so 4
        // pieces mean three libraries. Each section holds the artifact name in a list item and its
        // license text in pre blocks.
        String[] sections = html.split("<div>");
        assertEquals(4, sections.length);
        assertTrue(sections[1].contains("<li>com.google.protobuf:protobuf-java:jar</li>")
                && sections[1].contains("<pre>Protocol Buffers"));
        assertTrue(sections[2].contains("<li>roboguice:roboguice:jar</li>")
                && sections[2].contains("<pre>Apache License, Version 2.0"));
        // A single section can hold several license texts, as this one does with two pre blocks.
        assertTrue(sections[3].contains("<li>commons-lang:commons-lang:jar</li>")
                && sections[3].contains("<pre>Apache Commons Lang")
                && sections[3].contains("<pre>Apache License, Version 2.0"));
    }

    @Test
    public void richPreviewLoadsCreativeAndClosesWithItsWindow() throws Exception {
        String creative = "http://127.0.0.1:8470/creative/sea-cruise";
        AppTestSupport.app().showRichPreview(creative);
        Activity preview = AppTestSupport.start(AppTestSupport.nextStarted());

        ShadowWebView webView = web(preview, R.id.webviewLayout);
        assertEquals(creative, webView.getLastLoadedUrl());
        // The page closing its window through the chrome client is enough on its own to finish the
        // preview.
        webView.getWebChromeClient().onCloseWindow((WebView) preview.findViewById(R.id.webviewLayout));
        assertTrue(preview.isFinishing());
    }

    @Test
    public void externalSiteLoadsItsAddressKeepsLinksAndBackCloses() throws Exception {
        AppEngine app = AppTestSupport.app();
        // showExternalSite is reached through reflection, so renaming it would break this test
        // only at run time.
        ReflectionHelpers.callInstanceMethod(app, "showExternalSite",
                ClassParameter.from(String.class, "http://127.0.0.1:8470/"));
        Activity site = AppTestSupport.start(AppTestSupport.nextStarted());

        WebView view = (WebView) site.findViewById(R.id.webView);
        assertEquals("http://127.0.0.1:8470/", Shadows.shadowOf(view).getLastLoadedUrl());
        // A return of true means the view handles the link itself, and the last loaded URL
        // confirms the link opened in the same view.
        assertTrue(Shadows.shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, "http://127.0.0.1:8470/hints"));
        assertEquals("http://127.0.0.1:8470/hints", Shadows.shadowOf(view).getLastLoadedUrl());

        site.findViewById(R.id.backButton).performClick();
        assertTrue(site.isFinishing());
    }
}
