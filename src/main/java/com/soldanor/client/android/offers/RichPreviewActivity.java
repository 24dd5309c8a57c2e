package com.soldanor.client.android.offers;

import android.os.Bundle;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.soldanor.client.android.offers.logging.Schema;

import roboguice.inject.InjectExtra;
import roboguice.inject.InjectView;

/**
 * Provides a simple activity for displaying a rich preview url for an offer. The url
 * is passed to this activity as the EXTRA_URL extra and loaded into the webview.
 */
public class RichPreviewActivity extends BaseActivity
{
    private static final String CLASS_TAG = RichPreviewActivity.class.getSimpleName();
    public static final String EXTRA_URL = "url";
    
    @InjectExtra(EXTRA_URL)
    private String m_url;
    @InjectView(R.id.webviewLayout) 
    private WebView m_webView;
    
    @Override
    public void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.webview_layout);
        
        m_webView.getSettings().setJavaScriptEnabled(true);
        m_webView.getSettings().setPluginsEnabled(true);
        // A cached copy is shown when present, even if stale. The network is used only on a cache
        // miss.
        m_webView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        m_webView.setVerticalScrollbarOverlay(true);

        // finish the activity when the page closes its window
        m_webView.setWebChromeClient(new WebChromeClient()
        {
            @Override
            public void onCloseWindow(WebView window)
            {
                // Fires when the page's script closes its window, e.g. window.close(), which ends
                // the preview.
                super.onCloseWindow(window);
                RichPreviewActivity.this.finish();
            }
        });

        m_webView.loadUrl(m_url);
    }
    
    @Override
    public void finish()
    {
        super.finish();
    }


    @Override
    public Schema.Page getLogPage()
    {
        // Logged as the RICHCREATIVE page.
        return Schema.Page.RICHCREATIVE;
    }
}
