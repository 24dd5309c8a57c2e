/*
 * Shows the user's saved wallet offers in a WebView that loads a bundled HTML page, and lets the
 * user select offers and remove them. onCreate asks the app engine to load wallet items. onResume
 * and removals fetch the current map through loadDeals, which updates the count label, and
 * showContent builds an offer feed and exposes it and two listener objects to the page's
 * JavaScript. The page reports checkbox changes into m_offersToDelete, and the confirm bar either
 * cancels delete mode or deletes those ids from the local database. Taps on offers come back as
 * custom-scheme URLs that open the matching item.
 */
package com.soldanor.client.android.offers;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.soldanor.client.android.jsbridge.offers.MedioOffer;
import com.soldanor.client.android.jsbridge.offers.MedioOffersFeed;
import com.soldanor.client.android.offers.logging.LogEntry;
import com.soldanor.client.android.offers.logging.LogEntryHelper;
import com.soldanor.client.android.offers.logging.Schema;
import com.soldanor.client.offers.api.OffersDatabase;
import com.soldanor.client.offers.api.WalletItem;
import com.soldanor.offers.model.Offer;
import com.soldanor.offers.model.StoredOffer;
import com.soldanor.offers.model.User;

import java.util.Map;
import java.util.concurrent.CopyOnWriteArraySet;

import roboguice.inject.InjectView;

public class WalletActivity extends BaseActivity implements View.OnClickListener {
	private static final String CUSTOM_SCHEME_SHOW_OFFER = "offer://ShowOffer:";
	private static final String CLASS_TAG = WalletActivity.class.getSimpleName();

	@InjectView(R.id.totalTextView) private TextView m_totalTextView;
	@InjectView(R.id.walletWebview) private WebView m_webView;
	@InjectView(R.id.deleteConfirmLayout) private View m_deleteConfirmLayout;
	/**
	 * Last map taken from the app engine; loadDeals compares against it by reference to decide
	 * whether the page must be rebuilt.
	 */
	private Map<String, WalletItem> m_offersMap;
	private boolean m_inDeleteMode;
	/**
	 * Filled from JavaScript interface callbacks, which WebView runs off the UI thread, while
	 * removeSelectedDeals iterates it on the UI thread; a copy-on-write set lets both happen
	 * without locking.
	 */
	private final CopyOnWriteArraySet<String> m_offersToDelete = new CopyOnWriteArraySet<String>();
	private JsOfferListener m_jsOfferListener;

	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wallet);
        
		m_deleteConfirmLayout.setVisibility(View.GONE);
		findViewById(R.id.cancelButton).setOnClickListener(this);
		findViewById(R.id.deleteButton).setOnClickListener(this);

		m_appEngine.loadWalletItems();
    }
	
	@Override
	protected void onResume() {
		super.onResume();
		// The WebView is rebuilt only when loadDeals saw a new map object, so resuming with the
		// same map keeps the current page.
		if (loadDeals()) showContent();
	}
	
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// The menu is rebuilt on each prepare and left empty in delete mode, so only the confirm
		// bar's buttons act there.
		menu.clear();
		if (!m_inDeleteMode) {
			MenuInflater inflater = getMenuInflater();
			inflater.inflate(R.menu.wallet_menu, menu);

			// Hide the 'Settings' menu if the user hasn't signed in yet.
			if (TextUtils.isEmpty(m_appEngine.getCurrentUser().getId())) {
				MenuItem item = menu.findItem(R.id.settings);
				item.setVisible(false);
			}
		}
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int menuId = item.getItemId();
		if (menuId == R.id.remove) {
			LogEntry entry = LogEntryHelper.createClickedOn(getLogPage(), Schema.ClickedOn.CM_REMOVE, null);
			queueLogEntry(entry);
			m_deleteConfirmLayout.setVisibility(View.VISIBLE);
			enableDeleteMode(true);
		}
		else if (menuId == R.id.settings) {
			LogEntry entry = LogEntryHelper.createClickedOn(getLogPage(), Schema.ClickedOn.CM_SETTINGS, null);
			queueLogEntry(entry);
			m_appEngine.showAccountUserDetails();
		}
		else if (menuId == R.id.help) {
			LogEntry entry = LogEntryHelper.createClickedOn(getLogPage(), Schema.ClickedOn.CM_HELP, null);
			queueLogEntry(entry);
			m_appEngine.showHelp();
		}
		return true;
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.cancelButton) {
			LogEntry entry = LogEntryHelper.createClickedOn(getLogPage(), Schema.ClickedOn.CANCEL, null);
			queueLogEntry(entry);
			m_deleteConfirmLayout.setVisibility(View.GONE);
			enableDeleteMode(false);
		} else if (v.getId() == R.id.deleteButton) {
			m_deleteConfirmLayout.setVisibility(View.GONE);
			removeSelectedDeals();
			enableDeleteMode(false);
		}
	}
	
	private void enableDeleteMode(boolean value) {
		m_inDeleteMode = value;
    	// Calls the page's own enableDeleteMode function, e.g. "javascript:(function() {
    	// enableDeleteMode(true) })()".
    	m_webView.loadUrl(String.format("javascript:(function() { enableDeleteMode(%s) })()", Boolean.toString(value)));
	}
	
	private void removeSelectedDeals() {
        // Queues one removal log entry per selected id before the rows are deleted.
        for (String id : m_offersToDelete) {
        	if (id != null) {
				LogEntry entry = LogEntryHelper.createRemReqDetail(getLogPage(), Schema.ClickedOn.REMOVE, id, null);
				queueLogEntry(entry);
        	}
        }
		OffersDatabase dbase = new OffersDatabase(this);
		try {
			dbase.open();
			// Deletes the rows for all checked ids in one call. The set is cleared here only if
			// that call succeeds, but showContent below clears it in either case.
			dbase.getWalletItemsTable().remove(m_offersToDelete.toArray(new String[0]));
			m_offersToDelete.clear();
			dbase.close();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (dbase.isOpened())
				dbase.close();
		}
		// Reloads from the engine, then calls showContent regardless of loadDeals' result, so the
		// page is rebuilt even when the same map instance comes back.
		m_appEngine.loadWalletItems();
		loadDeals();
		showContent();
	}
	
	private boolean loadDeals() {
		boolean changed = true;
		Map<String, WalletItem> offersMap = m_appEngine.getWalletItems();
		// Identity check, not content comparison: the same map instance counts as unchanged even
		// if its entries differ.
		if (offersMap == m_offersMap) {
			changed = false;
		}
		else {
			m_offersMap = offersMap;
			int numOffers = m_offersMap.size();
			String numOffersText;
			// Count label: 0 gives empty text, 1 gives the one_offer string, and 3 gives
			// num_offers_fmt formatted with 3.
			if (numOffers == 0) {
				numOffersText = "";
			}
			else if (numOffers ==  1) {
				numOffersText = getString(R.string.one_offer);
			}
			else {
				numOffersText = String.format(getString(R.string.num_offers_fmt), numOffers);
			}
			m_totalTextView.setText(numOffersText);
		}
		return changed;
	}
	
	private void showContent() {
		// Selection is reset because the page is reloaded below and no checkbox callbacks have
		// arrived for it yet.
		m_offersToDelete.clear();
		m_jsOfferListener = new JsOfferListener();
		
		WebSettings webSettings = m_webView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
		m_webView.getSettings().setJavaScriptEnabled(true);
		
		// The array is sized to the map and filled in keySet order, so every slot is set.
		MedioOffer[] offers = new MedioOffer[m_offersMap.size()];
		int i = 0;
		for (String key : m_offersMap.keySet()) {
			WalletItem walletItem = m_offersMap.get(key);
			StoredOffer storedOffer = walletItem.getStoredOffer();
			Offer offer = storedOffer.getOffer();
			MedioOffer medioOffer = new MedioOffer(this, offer, false);
			medioOffer.setQuantity(storedOffer.getQuantity());
			offers[i++] = medioOffer;
		}
        MedioOffersFeed feed = new MedioOffersFeed(offers);
        
		// These names are the JavaScript globals through which the page reads offers and reports
		// events.
		m_webView.addJavascriptInterface(feed, "MedioOffersFeed");
		m_webView.addJavascriptInterface(m_jsOfferListener, "jsOfferListener");
		m_webView.addJavascriptInterface(new WalletListener(), "walletListener");
	    m_webView.setInitialScale(MiscUtil.calcWebViewInitialScale(m_webView));
		m_webView.setWebViewClient(new CustomWebViewClient());
		m_webView.loadUrl("file:///android_asset/wallet.html");
		m_webView.setVerticalScrollbarOverlay(true);
    	// Console messages from the page are discarded.
    	m_webView.setWebChromeClient(new WebChromeClient() {
        	@Override public void onConsoleMessage(String message, int lineNumber, String sourceID) { }
        });
	}
	
	private class CustomWebViewClient extends WebViewClient {

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			boolean result = false;
			// Returning true tells the WebView the app handled the URL and must not navigate; any
			// other URL loads normally.
			if (url.startsWith(CUSTOM_SCHEME_SHOW_OFFER)) {
				String uniqueId = url.substring(CUSTOM_SCHEME_SHOW_OFFER.length());
				WalletItem walletItem = m_offersMap.get(uniqueId);
				logOfferClick(walletItem.getStoredOffer().getOffer(), Schema.ClickedOn.ITEM);
				m_appEngine.showWalletItem(walletItem);
				result = true;
			}
			return result;
		}

	}

	private class JsOfferListener {
		public void onLoadingFinished() {
		}

		/**
		 * Called by the page when an offer's checkbox toggles; adding an id already present or
		 * removing one that is absent leaves the set unchanged.
		 */
		public void onItemChecked(String id, boolean checked) {
			if (checked) {
				m_offersToDelete.add(id);
			}
			else {
				m_offersToDelete.remove(id);
			}
		}
	}
	
	private class WalletListener {
		public void onSignInClick() {
			WalletActivity.this.m_appEngine.showSignIn();
		}
		public void onCreateAccountClick() {
			WalletActivity.this.m_appEngine.showAccountEmailSignup();
		}
		/**
		 * Signed in needs a non-null, non-empty id, as onPrepareOptionsMenu checks too.
		 */
		public boolean isSignedIn() {
			User user = WalletActivity.this.m_appEngine.getCurrentUser();
			return (user.getId() != null && user.getId().length() > 0);
		}
	}

	@Override
	public Schema.Page getLogPage() {
		// Log entries created in this activity are tagged with the wallet page.
		return Schema.Page.WALLET;
	}
}
