/*
 * Shows a web view with JavaScript, plugins and cache-first loading, and keeps its page and
 * history across recreation by saving the web view state into the instance bundle and restoring it
 * in onCreate. Callers build the launching intent with getStartActivityIntent, which stores the
 * offer as a serializable extra and sets single-top. With single-top, a relaunch while this
 * activity is on top reaches onNewIntent, which swaps in the new intent. The displayed page is
 * cleared on every pause.
 */
package com.soldanor.client.android.offers;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.soldanor.client.android.jsbridge.offers.MedioOffer;
import com.soldanor.client.android.offers.logging.Schema;
import com.soldanor.offers.model.Offer;

import roboguice.inject.InjectView;

public class PurchaseCompleteActivity extends BaseActivity
{
    private static final String OFFER_BUNDLE_KEY = "com.soldanor.client.android.offers.offer";
    
    @InjectView(R.id.webviewLayout) 
    private WebView m_webView;
    private Offer m_offer;
    private MedioOffer m_medioOffer;
    
    /**
     * Throws IllegalArgumentException on a null offer before any intent is built.
     */
    public static Intent getStartActivityIntent(Context context, Offer offer)
    {
        if(offer == null) {
            throw new IllegalArgumentException("offer cannot be null");
        }
        
        Intent intent = new Intent(context, PurchaseCompleteActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable(OFFER_BUNDLE_KEY, offer);
        intent.putExtras(bundle);
        // If this activity is already on top of the task, the intent is delivered to onNewIntent
        // instead of creating a second instance.
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        return intent;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.webview_layout);
        
        m_webView.getSettings().setJavaScriptEnabled(true);
        m_webView.getSettings().setPluginsEnabled(true);
        m_webView.setInitialScale(MiscUtil.calcWebViewInitialScale(m_webView));
        m_webView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        m_webView.setVerticalScrollbarOverlay(true);
        
        // The bundle is non-null only when the activity is recreated, so a fresh start shows
        // nothing until something loads a page.
        if (savedInstanceState != null)
        {
            m_webView.restoreState(savedInstanceState);
        }
    }
    
    @Override
    protected void onSaveInstanceState(Bundle outState)
    {
        // Writes the web view's state into the same bundle that onCreate later passes to
        // restoreState.
        m_webView.saveState(outState);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        m_webView.clearView();
    }

    @Override
    protected void onNewIntent(Intent intent)
    {
        super.onNewIntent(intent);
        // Without this, getIntent would keep returning the intent that first created the activity.
        this.setIntent(intent);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) 
    {
        // Returns true without adding items, and selections are reported as handled without any
        // action.
        return true;
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) 
    {
        return true;
    }

    @Override
    public Schema.Page getLogPage()
    {
        return Schema.Page.PURCHASEDONE;
    }

}
