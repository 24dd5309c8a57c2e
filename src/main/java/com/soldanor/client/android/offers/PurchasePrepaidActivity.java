/*
 * Hosts an external purchase page in a web view. getStartActivityIntent puts either the offer or
 * the option offer into the extras, and injection fills m_offer from them. onCreate wires the back
 * button, configures the web view, picks one of two web view clients by the offer's purchase URI,
 * installs a chrome client that watches JavaScript alerts, then loads the URI. The chosen client
 * is shut down on finish, whether by the back button or otherwise, and on any alert that is not a
 * thanks message.
 */
package com.soldanor.client.android.offers;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;

import com.soldanor.client.android.offers.logging.LogEntryHelper;
import com.soldanor.client.android.offers.logging.Schema;
import com.soldanor.offers.model.Offer;

import roboguice.inject.InjectExtra;
import roboguice.inject.InjectView;

public class PurchasePrepaidActivity extends BaseActivity
{
    private static final String CLASS_TAG = PurchasePrepaidActivity.class.getSimpleName();
    /**
     * The intent builder and the injection annotation both use this key, so changing it changes
     * both sides together.
     */
    private static final String OFFER_BUNDLE_KEY = "com.soldanor.client.android.offers.offer";

    @InjectExtra(OFFER_BUNDLE_KEY)
    private Offer m_offer;
    @InjectView(R.id.backButton)
    private Button m_backButton;
    @InjectView(R.id.webviewLayout) 
    private WebView m_webView;
    /**
     * Assigned in onCreate; finish and the alert handler call shutdown on it and rely on it being
     * set.
     */
    private CustomWebViewClient m_webViewClient;
    private String m_url;

    public static Intent getStartActivityIntent(Context context, Offer offer, Offer optionOffer)
    {
        if(offer == null) {
            throw new IllegalArgumentException("offer cannot be null");
        }
        
        Intent intent = new Intent(context, PurchasePrepaidActivity.class);
        Bundle bundle = new Bundle();
        
        // With an option offer, that object is sent instead of the main offer after taking the
        // main offer's attributes, so the caller's optionOffer is changed in place.
        if(null != optionOffer)
        {
            optionOffer.setAttributes(offer.getAttributes());
            bundle.putSerializable(OFFER_BUNDLE_KEY, optionOffer);
        }
        else
        {
            bundle.putSerializable(OFFER_BUNDLE_KEY, offer);
        }
        
        intent.putExtras(bundle);
        // This flag lets the intent be started from a context that is not an activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);

        // Must run before setContentView, or the window feature request throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.purchase_layout);
        CookieSyncManager.getInstance().sync();

        m_backButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Stops the page and syncs cookies before logging the back click and finishing.
                m_webView.stopLoading();
                CookieSyncManager.getInstance().sync();
                queueLogEntry(LogEntryHelper.createClickedOn(getLogPage(), Schema.ClickedOn.BACK, null));
                PurchasePrepaidActivity.this.finish();
            }
        });          

        m_webView.getSettings().setJavaScriptEnabled(true);
        m_webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(false);
        m_webView.getSettings().setPluginsEnabled(true);
        // Every load goes to the network, unlike the cache-first setting in the other web view
        // activities.
        m_webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        m_webView.setVerticalScrollbarOverlay(true);
        m_webView.setHorizontalScrollBarEnabled(true);
        m_webView.setHorizontalScrollbarOverlay(true);
        
        m_url = m_offer.getPurchaseURI();
        // The purchase URI must not be null here. A URI containing the checked host substring gets
        // one client, and any other URI gets the other.
        if(m_url.contains("groupon.com/"))
        {
            m_webViewClient = new GrouponWebViewClient(m_url, m_appEngine, this, m_webView, m_offer);
        }
        else
        {
            m_webViewClient = new TipprWebViewClient(m_url, m_appEngine, this, m_webView, m_offer);
        }
        m_webView.setWebViewClient(m_webViewClient);

        m_webView.setWebChromeClient(new WebChromeClient()
        {
            @Override
            public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg)
            {
                return super.onCreateWindow(view, isDialog, isUserGesture, resultMsg);
            }
            
            @Override
            public boolean onJsAlert(WebView view, String url, String message, JsResult result)
            {
                boolean rc = false;
                // a "thanks" alert means the purchase went through; suppress it
                if(message.contains("thanks") || message.contains("Thanks"))
                {
                    // the alert must be cancelled so the page's script can go on
                    result.cancel();
                    rc = true;
                }
                else
                {
                    // Stopping the client before default handling means later page events no
                    // longer reach its logic.
                    m_webViewClient.shutdown();
                    if(message.contains("not found"))
                    {
                        // on a page not found, clear the cookies
                        CookieManager cm = CookieManager.getInstance();
                        cm.removeAllCookie();
                        CookieSyncManager.getInstance().sync();
                    }
                    // The default handler returns false, so the web view shows its own alert
                    // dialog.
                    rc = super.onJsAlert(view, url, message, result);
                }
                return rc;
            }
        });

        // Loading after both clients are installed makes the first page pass through them.
        m_webView.loadUrl(m_url);
        
        if(Log.isLoggable(CLASS_TAG, Log.DEBUG))
        {
            Log.d(CLASS_TAG, m_offer.toString());
        }
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // The scale is recomputed on each resume, so it follows the web view's current size.
        m_webView.setInitialScale(MiscUtil.calcWebViewInitialScale(m_webView));
    }

    @Override
    public void finish()
    {
        // Shutting the client down before super.finish covers every way the activity finishes.
        m_webViewClient.shutdown();
        super.finish();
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
        return Schema.Page.EXTPURCHASE;
    }

}
