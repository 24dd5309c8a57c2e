/*
 * Shows an external web page in a full-screen web view with a back button, where the page is given
 * as the data URI of the starting intent. Links followed inside the page load in the same web view
 * instead of leaving the activity. The back button stops any load in progress, logs the click and
 * finishes.
 */
package com.soldanor.client.android.offers;

import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

import com.soldanor.client.android.offers.logging.LogEntryHelper;
import com.soldanor.client.android.offers.logging.Schema;

import roboguice.inject.InjectView;

public class ExternalSiteActivity extends BaseActivity {
    @InjectView(R.id.backButton)
    private Button m_backButton;

    @InjectView(R.id.webView)
    private WebView m_webView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Window features have to be requested before setContentView, which is why this call comes
        // first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.external_site);

        m_backButton.setOnClickListener(
            new View.OnClickListener() {
                public void onClick(View v) {
                    m_webView.stopLoading();
                    queueLogEntry(
                        LogEntryHelper.createClickedOn(
                            getLogPage(),
                            Schema.ClickedOn.BACK,
                            null));

                    finish();
                }});

        m_webView.getSettings().setJavaScriptEnabled(true);
        m_webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(false);
        m_webView.setInitialScale(
            MiscUtil.calcWebViewInitialScale(m_webView));
        m_webView.getSettings().setPluginsEnabled(true);
        m_webView.setVerticalScrollbarOverlay(true);
        m_webView.setWebViewClient(new SelfLoadingWebViewClient());

        // Get the url from the caller and load it in the web view.
        Uri externalUri = getIntent().getData();
        // With no data URI the web view stays blank and only the back button works.
        if (externalUri != null) {
            String url = externalUri.toString();
            m_webView.loadUrl(url);
        }
    }

    @Override
    public Schema.Page getLogPage() {
        return Schema.Page.EXTSITE;
    }

    // Class used to make sure the web view handles page loading by itself.
    private class SelfLoadingWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Loads every URL here, whatever its scheme, and returns true so the web view does not
            // also handle it.
            m_webView.loadUrl(url);
            return true;
        }
    }
}
