/*
 * Shows the license texts of bundled libraries. A LicenseHtmlBuilder collects one section per
 * addSection call, each pairing library coordinates with the license file paths to show. toHtml
 * turns the collected sections into a single HTML string, which the web view then displays.
 * Sections appear in the order they are added.
 */
package com.soldanor.client.android.offers;

import android.os.Bundle;
import android.webkit.WebView;

import com.soldanor.client.android.offers.logging.Schema;

import roboguice.inject.InjectView;

public class ThirdPartyLicensesActivity extends BaseActivity
{
    @InjectView(R.id.webviewLayout)
    private WebView m_webView;
    
    @Override
    public Schema.Page getLogPage()
    {
        return Schema.Page.THIRD_PARTY_LICENSES;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.webview_layout);

        // The builder gets this activity as its context.
        LicenseHtmlBuilder licenseBuilder = new LicenseHtmlBuilder(this);
        
        // google protobuf
        licenseBuilder.addSection(
            new String[]{"com.google.protobuf:protobuf-java:jar"},
            new String[]{"licenses/protobuf-license.txt"});
        
        // roboguice       
        licenseBuilder.addSection(
            new String[]{"com.google.code.guice:guice", "roboguice:roboguice:jar"},
            new String[]{"licenses/apache-license-2.0.txt"});
       
        // apache commons-lang       
        licenseBuilder.addSection(
            new String[]{"commons-lang:commons-lang:jar"},
            new String[]{"licenses/commons-lang-NOTICE.txt", "licenses/apache-license-2.0.txt"});
       
        String html = licenseBuilder.toHtml();
        // With a null base URL the page's base is about:blank, so relative links in the generated
        // HTML do not resolve against any host.
        m_webView.loadDataWithBaseURL(null, html, "text/html", "utf-8", null);
    }
}
