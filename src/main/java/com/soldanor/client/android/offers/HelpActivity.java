/*
 * Shows the bundled help page in a web view and exposes a JavaScript bridge, jsHelpBridge, through
 * which the page opens other screens and reads the app version. Every bridge method only forwards
 * to the app engine or to AppUtils.
 */
package com.soldanor.client.android.offers;

import android.os.Bundle;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.soldanor.client.android.apputils.AppUtils;
import com.soldanor.client.android.offers.logging.Schema;

import roboguice.inject.InjectView;

public class HelpActivity extends BaseActivity {

    @InjectView(R.id.webviewLayout)
    private WebView m_webView;

    public Schema.Page getLogPage() {
        return Schema.Page.HELP;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.webview_layout);

        m_webView.getSettings().setJavaScriptEnabled(true);
        m_webView.getSettings().setPluginsEnabled(true);
        m_webView.setInitialScale(
            MiscUtil.calcWebViewInitialScale(m_webView));
        m_webView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        m_webView.setVerticalScrollbarOverlay(true);
        // Registered before loadUrl, so the interface is present on the page that is loaded next.
        m_webView.addJavascriptInterface(new JsHelpBridge(), "jsHelpBridge");
        String url = "file:///android_asset/help_01.html";
        m_webView.loadUrl(url);
        m_webView.requestFocus();
    }

    /**
     * Interface between help_01.html JavaScript and our Java code.
     */
    private class JsHelpBridge {
        public void showAccountTerms() {
            m_appEngine.showAccountTerms(false);
        }

        public void showThirdPartyLicenses() {
            m_appEngine.showThirdPartyLicenses();
        }

        public void showContactUs() {
            m_appEngine.showContactUs();
        }

        public void showFeedback() {
            m_appEngine.showFeedback();
        }

        public void showMarket() {
            m_appEngine.showMarket();
        }

        public void showHints() {
            m_appEngine.showHints();
        }

        public void showWebSite() {
            m_appEngine.showWebSite();
        }

        public String getAppVersion() {
            // Looks up the version by this application's own package name.
            return AppUtils.getAppVersion(HelpActivity.this, getApplicationContext().getPackageName());
        }
    }
}
