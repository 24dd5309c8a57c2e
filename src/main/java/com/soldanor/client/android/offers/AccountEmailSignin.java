package com.soldanor.client.android.offers;

import android.os.Bundle;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.soldanor.client.android.offers.logging.LogEntry;
import com.soldanor.client.android.offers.logging.LogEntryHelper;
import com.soldanor.client.android.offers.logging.Schema;
import com.soldanor.offers.model.UserCredentials;

import roboguice.inject.InjectView;

/**
 * Sign-in with email & password credentials.
 */
public class AccountEmailSignin extends BaseActivity {

	private static final String CLASS_TAG = AccountEmailSignin.class.getSimpleName();

	@InjectView(R.id.webviewLayout) private WebView m_webView;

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

		// Set the vertical scroll bar to be overlayed so it does not throw everything off when it
		// appears.
		m_webView.setVerticalScrollbarOverlay(true);

		// Make an an object available in Javascript to access Java objects in this
		// AccountListener class.
		m_webView.addJavascriptInterface(new AccountListener(), AccountListener.JSCRIPT_IFACE_NAME);

		m_webView.loadUrl("file:///android_asset/sign_in.html");
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		MiscUtil.adjustWebViewForTextInputsZooming(m_webView);
	}
	
	@Override
	public Schema.Page getLogPage() {
		return Schema.Page.EMSIGNIN;
	}
	
	private class AccountListener {
		public static final String JSCRIPT_IFACE_NAME = "AccountListener";

		public void onForgotPassword() {
			LogEntry le = LogEntryHelper.createClickedOn(
					getLogPage(), Schema.ClickedOn.FORGOTPW, null /* details */);
			queueLogEntry(le);
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
				    m_webView.loadUrl("https://www.offers-site.example/mobile.html#go=forgotpass");
				}
			});
		}
		
		// Javascript will pass the email address and password and this function will request
		// sign-in with the email credentials.
		public void onSubmit(String email, String password) {
			UserCredentials credentials = new UserCredentials(
					UserCredentials.CredentialsType.EMAIL);
			credentials.setEmail(email);
			credentials.setPassword(password);
			m_appEngine.requestSignIn(AccountEmailSignin.this, credentials);
		}

		public void onFacebookSignin() {
			queueLogEntry(LogEntryHelper.createClickedOn(
					getLogPage(), Schema.ClickedOn.SIGNUPFB, null /* details */));
			finish();
			m_appEngine.showAccountFacebookSignup(true);
		}
		
		public void onCreateAccount() {
			m_appEngine.showAccountEmailSignup();
			finish();
		}

		public void onCancel() {
			queueLogEntry(LogEntryHelper.createClickedOn(
					getLogPage(), Schema.ClickedOn.CANCEL, null /* details */));
			finish();
		}
	};


}
