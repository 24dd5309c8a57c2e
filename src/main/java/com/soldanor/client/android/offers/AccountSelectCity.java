package com.soldanor.client.android.offers;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.Button;

import com.soldanor.client.android.jsbridge.offers.JsHelper;
import com.soldanor.client.android.offers.logging.LogEntry;
import com.soldanor.client.android.offers.logging.LogEntryHelper;
import com.soldanor.client.android.offers.logging.Schema;
import com.soldanor.offers.model.Region;
import com.soldanor.offers.model.User;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

import roboguice.inject.InjectExtra;
import roboguice.inject.InjectView;

/**
 * Use an HTML/Javascript form in a WebView to allow the user to input (select) a list of cities
 * they want to receive deals in.
 */
public class AccountSelectCity extends BaseActivity {
	private static final String CLASS_TAG = AccountSelectCity.class.getSimpleName();

	// Intent and activity extras key/values/names

	public static final String EXTRA_USER = "user";
	
	/**
	 * Add this extra to the Intent to indicate we are here just to collect the users location
	 * because the users location is needed to display content. If set, the offers tab is shown
	 * once a valid location is selected.
	 * <p>
	 * Value: boolean
	 */
	public static final String LOCATION_ONLY_KEY = "locationOnly";

	@InjectView(R.id.webview) private WebView m_webView;
	@InjectExtra(LOCATION_ONLY_KEY) private boolean m_locationOnly;
	@InjectView(R.id.doneButton) private Button m_doneButton;
	private AccountRegions m_accountRegions;

	/**
	 * The User object whose home regions are edited here.
	 */
	private User m_user;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.select_city);
		m_user = m_appEngine.getCurrentUser();

		m_doneButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				querySelectedRegions();
			}
		});
		
		// Set default settings for the WebView.
		m_webView.getSettings().setJavaScriptEnabled(true);
		m_webView.getSettings().setPluginsEnabled(true);
		
		// Set the vertical scroll bar to be overlayed so it does not through everything off when it
		// appears.
		m_webView.setVerticalScrollbarOverlay(true);
		
		// Make an an object available in Javascript to access Java objects in this AccountRegions class.
		m_accountRegions = new AccountRegions(
				m_appEngine.getAllRegions(),
				m_user.getHomeRegions());
		m_webView.addJavascriptInterface(m_accountRegions, AccountRegions.JSCRIPT_IFACE_NAME);
		
		m_webView.loadUrl("file:///android_asset/acct_city.html");
		
		// Eat the Javascript log messages.
		m_webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onConsoleMessage(String message, int lineNumber, String sourceID) {
			}
		});
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		MiscUtil.adjustWebViewForTextInputsZooming(m_webView);
	}
	
	/**
	 * Query the currently list of selected regions from the WebView. The WebView fires event
	 * back to us with the list of currently selected regions.
	 */
	private void querySelectedRegions() {
		m_webView.loadUrl("javascript:(readSelectedRegions());");
	}

	@Override
	public Schema.Page getLogPage() {
		return Schema.Page.CITYSELECT;
	}
	
	private class AccountRegions {
		private static final int MAX_SELECTED_CITIES = 5;

		public static final String JSCRIPT_IFACE_NAME = "AccountRegions";

		private final String[] m_regionsText;
		private String[] m_userRegionsText;
		// Map of region names to actual Region objects.
		private final HashMap<String, Region> m_regions = new HashMap<String, Region>();

		public AccountRegions(Collection<Region> allRegions, Set<Region> userRegions) {
			m_regionsText = new String[allRegions.size()];
			int textPos = 0;
			for (Region region : allRegions) {
				// Get full info for the region.
				String name = m_appEngine.findRegionById(region.getId()).getName();
				m_regions.put(name, region);
				m_regionsText[textPos++] = name;
			}

			if (userRegions == null) {
				m_userRegionsText = new String[0];
			} else {
				textPos = 0;
				m_userRegionsText = new String[userRegions.size()];
				for (Region region : userRegions) {
					// Get full info for the region.
					String name = m_appEngine.findRegionById(region.getId()).getName();
					m_userRegionsText[textPos++] = name;
				}
			}
		}

		/**
		 * @return All the supported regions as a JSON array.
		 */
		public String getRegionsAsJson() {
			return JsHelper.toJson(m_regionsText);
		}

		/**
		 * @return The regions the user has previously selected as a JSON array.
		 */
		public String getUserRegionsAsJson() {
			return JsHelper.toJson(m_userRegionsText);
		}
		
		public void onSubmit() {
			// Calls back to onSaveRegions().
			m_webView.loadUrl("javascript:(readSelectedRegions());");
		}

		/**
		 * User has selected none to some regions and pressed the done button.
		 * 
		 * @param regionNames The region text strings the user has selected.
		 */
		public void onSaveRegions(String[] regionNames) {
			// If this activity was launched just to allow the user to choose their location and
			// they have not selected a city yet, don't allow them to exit the activity.
			if (m_locationOnly && regionNames.length == 0) {
				AppDialogHelper.showMessageBox(AccountSelectCity.this, R.string.no_city_selected_title,
						R.string.no_city_selected_text, Schema.PopValue.NOCITY);
			} else if (regionNames.length > MAX_SELECTED_CITIES) {
				AppDialogHelper.showMessageBox(AccountSelectCity.this,
								R.string.too_many_cities_selected_title,
								R.string.too_many_cities_selected_text, 
								Schema.PopValue.TOO_MANY_CITIES);
			} else {
				// Save the text
				m_userRegionsText	= regionNames;
				// Save the regions
				Set<Region> userRegions = new HashSet<Region>();
				for (int i = 0; i < regionNames.length; i++) {
					Region region = m_regions.get(regionNames[i]);
					userRegions.add(region);
					if (region != null) {
						LogEntry le = LogEntryHelper.createAddReqDetail(
								getLogPage(), Schema.ClickedOn.DONE, region.getName(), null /* details */);
						queueLogEntry(le);
					}
				}
				m_user.setHomeRegions(userRegions);
				m_appEngine.saveUser();
				m_appEngine.clearDealsCache();
				// If AccountSelectCity was launched to only get the user's location so they can see
				// location-based content then show the offers tab when we are finished.
				if (m_locationOnly)
					m_appEngine.showOffersTab(OffersTabActivityGroup.TODAYS_DEALS_ACTIVITY_ID);
				finish();
			}
		}
	};
}
