package com.soldanor.client.android.offers;

import android.webkit.CookieSyncManager;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.soldanor.client.android.offers.logging.Schema;
import com.soldanor.offers.model.Offer;

public class TipprWebViewClient extends CustomWebViewClient {

    /**
     * The zoom goes to FAR 4000 ms after the page finishes and back to MEDIUM 200 ms later, about
     * 4200 ms after load in all.
     */
    private static final int RESIZE_HACK_ZOOM_FAR_DELAY = 4000;
    private static final int RESIZE_HACK_ZOOM_MEDIUM_DELAY = 200;
    private boolean m_purchaseConfirmed = false;

    // Constructor
    public TipprWebViewClient(String url, AppEngine appEngine, BaseActivity activity, WebView webView, Offer offer) {
        super(url, appEngine, activity, webView, offer);
        // Fall back to the default force-reload URI when none was configured.
        if (null == m_forceReloadUri || m_forceReloadUri.length() == 0) {
            m_forceReloadUri = "https://m.tippr.com/";
        }
    }

    @Override
    public void onPageFinished(WebView view, String url) {

        super.onPageFinished(view, url);

        // The zoom reset below is skipped for groupon.com pages.
        if (!url.contains("groupon.com")) {
            
            // Manage content size after the page has loaded
            Runnable r = new Runnable() {
                @Override
                public void run() {
                    // set the zoom to far after the page loads.
                    m_webView.getSettings().setDefaultZoom(WebSettings.ZoomDensity.FAR);
    
                    // set it back to medium shortly afterwards so it LOOKS like it got centered
                    m_webView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // Runs RESIZE_HACK_ZOOM_MEDIUM_DELAY ms after FAR was set, posted from
                            // inside the first runnable so the two steps keep their order.
                            m_webView.getSettings().setDefaultZoom(WebSettings.ZoomDensity.MEDIUM);
                        }
                    }, RESIZE_HACK_ZOOM_MEDIUM_DELAY);
                }
            };
    
            // Do it at 4 seconds from now.
            m_webView.postDelayed(r, RESIZE_HACK_ZOOM_FAR_DELAY);
        }
        
        // Before anything else, let's check to see if the user was redirected to Facebook
        if (url.startsWith(m_facebookRedirectUri)) {

            // The user was redirected to Facebook.
            // Reload the URL so the user goes back to the original page NOW.
            m_webView.loadUrl(m_url);
            
            // Force a reload the next time this page is finished
            m_forceReload = true;
        }
        else {
            // If a forced reload is pending and we reached the force-reload page, reload now.
            if (m_forceReload && (m_forceReloadUri != null && m_forceReloadUri.length() > 0 && url.startsWith(m_forceReloadUri))) {
                // Clear the flag before reloading, otherwise m_url finishing on the force-reload
                // page would trigger another reload and loop.
                m_forceReload = false;
                m_webView.loadUrl(m_url);
                // Returning skips the purchase check and leaves the progress dialog up until the
                // reloaded page finishes.
                return;
            }

            // check if the purchase completed, and confirm it only once
            if (!m_purchaseConfirmed && checkForPurchaseComplete(url)) {
                m_purchaseConfirmed = true;
                // Flush session cookies to storage before confirming, so the purchase state
                // outlives the WebView.
                CookieSyncManager.getInstance().sync();
                // After the cookies are saved, we need to log clicked on external purchase
                m_activity.logOfferClick(m_offer, Schema.ClickedOn.EXTPURCH);
                // purchase successful, move to purchase processor
                m_appEngine.requestConfirmOfferPurchase(m_activity, m_offer.getId(), 1);
            }
        }
        
        if (m_progressDialog != null) {
            m_progressDialog.hide();
        }
    }

    // Checks whether the url marks a completed purchase.
    @Override
    public boolean checkForPurchaseComplete(String url) {
        // The length check matters because every url starts with an empty string, so an empty URI
        // would match every page.
        return ((m_completePurchaseUri != null) && (m_completePurchaseUri.length() > 0) && url.startsWith(m_completePurchaseUri));
    }
}
