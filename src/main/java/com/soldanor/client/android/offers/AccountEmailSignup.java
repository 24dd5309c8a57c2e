package com.soldanor.client.android.offers;

import android.os.Bundle;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.soldanor.client.android.apputils.AppUtils;
import com.soldanor.client.android.apputils.ClientUserId;
import com.soldanor.client.android.offers.logging.LogEntry;
import com.soldanor.client.android.offers.logging.LogEntryHelper;
import com.soldanor.client.android.offers.logging.Schema;
import com.soldanor.offers.model.User;

import roboguice.inject.InjectView;

/**
 * Controller for creating an account with email credentials.
 */
public class AccountEmailSignup extends BaseActivity {

	private static final String CLASS_TAG = AccountEmailSignup.class.getSimpleName();

	@InjectView(R.id.webviewLayout) private WebView m_webView;
	private final AppSettings m_appSettings;

	public AccountEmailSignup() {
		m_appSettings = AppSettings.getInstance();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.webview_layout);

		// Set default settings for the WebView.  Because it is easier to read the content zoomed-in,
		// the all WebViews are setup with the default zoom controls turned off. The user can still
		// de-zoom the WebView using multi-touch.
		WebSettings webSettings = m_webView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setPluginsEnabled(true);
		webSettings.setSupportZoom(false);

		// Set the vertical scroll bar to be overlayed so it does not through everything off when it
		// appears.
		m_webView.setVerticalScrollbarOverlay(true);

		// Make an an object available in Javascript to access Java objects in this
		// AccountListener class.
		m_webView.addJavascriptInterface(new AccountListener(), AccountListener.JSCRIPT_IFACE_NAME);

		m_webView.loadUrl("file:///android_asset/acct_email.html");
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		MiscUtil.adjustWebViewForTextInputsZooming(m_webView);
	}
	
	@Override
	public Schema.Page getLogPage() {
		return Schema.Page.EMSIGNUP;
	}
	
	private class AccountListener {
		public static final String JSCRIPT_IFACE_NAME = "AccountListener";
		
		public void onSubmit(String firstName, String lastName, String email, String password) {
			
			// Make a User object.
			User user = m_appEngine.getCurrentUser();

			// Get the anonymous user UUID and set it in the User object.
			ClientUserId cui = AppUtils.getClientUserId(AccountEmailSignup.this,
					getString(R.string.encrypt_password), true /* generate uuid if needed */);
			if (cui != null) {
				user.setAnonymousId(m_appSettings.getAnonymousUserId());
			} // if
			
			user.setEmail(email);
			user.setFirstName(firstName);
			user.setLastName(lastName);
			user.setPassword(password);
			// Send create (registration) request to the Offers server,
			queueLogEntry(LogEntryHelper.createClickedOn(
					getLogPage(), Schema.ClickedOn.CREATEACCT, null /* details */));
			m_appEngine.requestCreateUser(AccountEmailSignup.this, user, null /* nameValuePairs */);
		}

		public void onCancel() {
			LogEntry le = LogEntryHelper.createClickedOn(
					getLogPage(), Schema.ClickedOn.CANCEL, null /* details */);
			queueLogEntry(le);
			finish();
		}

	};


}
