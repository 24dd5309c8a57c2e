/*
 * Web view client for an offer's external purchase flow. It confirms the purchase with the app
 * engine when a completion URL is reached, but only after the redirect-purchase URL has been seen
 * at least once since the starting point. m_repeatCounter tracks this: -1 means not armed, 0 means
 * the starting point was seen, and it goes up by one on each redirect-purchase page. The client
 * also reloads the main URL after a Facebook redirect, and once more after the force-reload URL.
 */
package com.soldanor.client.android.offers;

import android.graphics.Bitmap;
import android.webkit.CookieSyncManager;
import android.webkit.WebView;

import com.soldanor.client.android.offers.logging.Schema;
import com.soldanor.offers.model.Offer;

public class GrouponWebViewClient extends CustomWebViewClient {
    private int m_repeatCounter = -1;

    public GrouponWebViewClient(
        String url, AppEngine appEngine, BaseActivity activity, WebView webView, Offer offer) {
        super(url, appEngine, activity, webView, offer);
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        if (url.startsWith(m_startingPointPrefix)
            // Accept the starting point under either scheme
            || url.startsWith(m_startingPointPrefix.replace("https://", "http://"))
            || url.startsWith(m_startingPointPrefix.replace("http://", "https://"))) {
            // Example: the start page sets 0 and a redirect page makes it 1, so a completion page
            // then confirms the purchase and resets the counter to -1. A second completion page
            // does nothing until the start page is seen again.
            m_repeatCounter = 0;
        } else if (url.equals(m_redirectPurchaseUri) && m_repeatCounter != -1) {
            m_repeatCounter++;
        }
        if (checkForPurchaseComplete(url)) {
            CookieSyncManager.getInstance().sync();
            // Confirm the purchase once it is complete, and only once
            m_repeatCounter = -1;
            m_activity.logOfferClick(m_offer, Schema.ClickedOn.EXTPURCH);
            m_appEngine.requestConfirmOfferPurchase(m_activity, m_offer.getId(), 1);
        }

        super.onPageStarted(view, url, favicon);
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);

        if (url.startsWith(m_facebookRedirectUri)) {
            m_webView.loadUrl(m_url);
            m_forceReload = true;
        } else if (m_forceReload
            && m_forceReloadUri != null
            && m_forceReloadUri.length() > 0
            && url.startsWith(m_forceReloadUri)) {
            m_forceReload = false;
            m_webView.loadUrl(m_url);
            return;
        }

        if (m_progressDialog != null) {
            m_progressDialog.hide();
        }
    }

    @Override
    public boolean checkForPurchaseComplete(String url) {
        return m_completePurchaseUri != null
            && m_completePurchaseUri.length() > 0
            && url.startsWith(m_completePurchaseUri)
            && m_repeatCounter >= 1;
    }
}
