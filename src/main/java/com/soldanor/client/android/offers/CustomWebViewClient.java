/*
 * Base WebView client for offer pages that reads per-offer settings from the offer's attributes
 * and shows a loading dialog while pages load. The constructor copies matching attributes into
 * fields, then shows the dialog at once. Navigations re-show the dialog and can have one URL
 * parameter rewritten before loading. Every page start is logged through the owning activity.
 * shutdown dismisses the dialog and stops loading, and subclasses supply the purchase-completion
 * check.
 */
package com.soldanor.client.android.offers;

import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.soldanor.client.android.offers.logging.LogEntryHelper;
import com.soldanor.client.android.offers.logging.Schema;
import com.soldanor.offers.model.Offer;
import com.soldanor.offers.model.OfferAttribute;

public abstract class CustomWebViewClient extends WebViewClient {
	
	private static final String FACEBOOK_REDIRECT_URI_KEY = "facebook_redirect_uri";
	private static final String FACEBOOK_SUPPRESS_DIALOG_ORIG_PARAM_KEY = "facebook_suppress_dialog_orig_param";
	private static final String FACEBOOK_SUPPRESS_DIALOG_RESULT_PARAM_KEY = "facebook_suppress_dialog_result_param";
	private static final String FACEBOOK_SUPPRESS_DIALOG_URI_KEY = "facebook_suppress_dialog_uri";
	private static final String COMPLETE_PURCHASE_URI_KEY = "complete_purchase_uri";
	private static final String FORCE_RELOAD_URI_KEY = "force_reload_uri";
	private static final String POST_PURCHASE_URI_KEY = "post_purchase_uri";
	private static final String STARTING_POINT_PREFIX_KEY = "groupon_starting_point_prefix";
	private static final String GROUPON_REDIRECT_PURCHASE_URI_KEY = "groupon_redirect_purchase_uri";
	
	protected final AppEngine m_appEngine;
	protected final BaseActivity m_activity;
	protected final WebView m_webView;
	protected ProgressDialog m_progressDialog;
	protected String m_facebookRedirectUri;
	protected String m_facebookSuppressDialogOrigParam;
	protected String m_facebookSuppressDialogResultParam;
	protected String m_facebookSuppressDialogUri;
	protected String m_completePurchaseUri;
	protected String m_forceReloadUri;
	protected String m_postPurchaseUri;
	protected String m_startingPointPrefix;
	protected String m_redirectPurchaseUri;
	protected boolean m_isPurchaseComplete = false;
	protected boolean m_forceReload = false;
	protected String m_url;
	protected Offer m_offer;
	
	/**
	 * Implemented by subclasses to decide from a URL whether a purchase has completed.
	 */
	public abstract boolean checkForPurchaseComplete(String url);
	
	/**
	 * The offer must be non-null, because its attributes are read before the dialog is shown. The
	 * dialog is indeterminate and can be cancelled by the user.
	 */
	public CustomWebViewClient(String url, AppEngine appEngine, BaseActivity activity, WebView webView, Offer offer) {
		this.m_url = url;
		this.m_appEngine = appEngine;
		this.m_activity = activity;
        this.m_offer = offer;
		this.m_webView = webView;
		extractOfferAttributes();
		m_progressDialog = ProgressDialog.show(m_activity,
					m_appEngine.getText(R.string.app_name),
					m_appEngine.getText(R.string.loading), true, true);
	}
	
	/**
	 * Replaces any value taken from the offer's attributes, since those were read in the
	 * constructor.
	 */
	public void setForceReloadUri(String forceReloadUri) {
		this.m_forceReloadUri = forceReloadUri;
	}
	
	/**
	 * Attribute names must match exactly. Unknown names are ignored, and if a name repeats, the
	 * last value wins.
	 */
	private void extractOfferAttributes() {
		for (OfferAttribute attr : m_offer.getAttributes()) {
			if (attr.getName().equals(FACEBOOK_REDIRECT_URI_KEY)) {
				m_facebookRedirectUri = attr.getValue();
			} else if (attr.getName().equals(FACEBOOK_SUPPRESS_DIALOG_ORIG_PARAM_KEY)) {
				m_facebookSuppressDialogOrigParam = attr.getValue();
			} else if (attr.getName().equals(FACEBOOK_SUPPRESS_DIALOG_RESULT_PARAM_KEY)) {
				m_facebookSuppressDialogResultParam = attr.getValue();
			} else if (attr.getName().equals(FACEBOOK_SUPPRESS_DIALOG_URI_KEY)) {
				m_facebookSuppressDialogUri = attr.getValue();
			} else if (attr.getName().equals(COMPLETE_PURCHASE_URI_KEY)) {
				m_completePurchaseUri = attr.getValue();
			} else if (attr.getName().equals(FORCE_RELOAD_URI_KEY)) {
				m_forceReloadUri = attr.getValue();
			} else if (attr.getName().equals(POST_PURCHASE_URI_KEY)) {
				m_postPurchaseUri = attr.getValue();
			} else if (attr.getName().equals(STARTING_POINT_PREFIX_KEY)) {
				m_startingPointPrefix = attr.getValue();
				if (m_startingPointPrefix != null && m_startingPointPrefix.endsWith("/")) {
					m_startingPointPrefix = m_startingPointPrefix.substring(0, m_startingPointPrefix.length() - 1);
				}
			} else if (attr.getName().equals(GROUPON_REDIRECT_PURCHASE_URI_KEY)) {
				m_redirectPurchaseUri = attr.getValue();
			}
		}
	}
	
	@Override
	public void onReceivedSslError(WebView view, SslErrorHandler handler,
			SslError error) {
		// Every certificate error cancels the page load instead of proceeding.
		handler.cancel();
	}
	
	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		// Shown again on every navigation, even though the constructor already showed it. After
		// shutdown the field is null and this step is skipped.
		if ( m_progressDialog != null) {
			m_progressDialog.show();
		}
		boolean handled;
		// Rewrite the dialog parameter only when the offer supplies all suppression attributes
		if (m_facebookSuppressDialogUri != null && m_facebookSuppressDialogOrigParam != null
				&& m_facebookSuppressDialogResultParam != null &&
				url.startsWith(m_facebookSuppressDialogUri) && 
				url.indexOf(m_facebookSuppressDialogOrigParam) != -1) {
			// String.replace changes every occurrence, so with "mode=a" as the original and
			// "mode=b" as the result, "...?mode=a&x=mode=a" becomes "...?mode=b&x=mode=b".
			url = url.replace(m_facebookSuppressDialogOrigParam, m_facebookSuppressDialogResultParam);
			// The rewritten URL is loaded directly, and returning true keeps the WebView from also
			// loading the unmodified one.
			m_webView.loadUrl(url);
			handled = true;
		} else {
			// The default WebViewClient returns false, letting the WebView load the URL itself.
			handled = super.shouldOverrideUrlLoading(view, url);
		}
		return handled;
	}
	
	@Override
	public void onPageStarted(WebView view, String url, Bitmap favicon) {
	    // Each page start, including redirects, queues one log entry recorded as a click outside
	    // the app, with the activity's current page.
	    m_activity.queueLogEntry(LogEntryHelper.createExtReqDetail(
	            m_activity.getLogPage(), Schema.ClickedOn.OUTSIDE, url, null));
	    if ( m_progressDialog != null) {
	        m_progressDialog.show();
	    }
	    super.onPageStarted(view, url, favicon);
	}
	
	/**
	 * Nulling the dialog stops later navigation callbacks from showing it again.
	 */
	public void shutdown() {
		if (m_progressDialog != null) {
			m_progressDialog.dismiss();
			m_progressDialog = null;
		}
		m_webView.stopLoading();
	}

}
