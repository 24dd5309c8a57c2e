package com.soldanor.client.android.offers;

import android.os.Bundle;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.soldanor.client.android.offers.logging.LogEntryHelper;
import com.soldanor.client.android.offers.logging.Schema;
import com.soldanor.offers.model.User;

import roboguice.inject.InjectView;

/**
 * Change password
 */
public class AccountChangePassword extends BaseActivity {
	
	@InjectView(R.id.webviewLayout) private WebView m_webView;	
	private User m_user;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.webview_layout);
		
		m_user = m_appEngine.getUser(true);
		
		// Set default settings for the WebView.
		m_webView.getSettings().setJavaScriptEnabled(true);
		m_webView.getSettings().setPluginsEnabled(true);
		
		// Set the vertical scroll bar to be overlayed so it does not through everything off when it
		// appears.
		m_webView.setVerticalScrollbarOverlay(true);
		
		// Make an an object available in Javascript to access Java objects in this ChangePasswordBridge class.
		m_webView.addJavascriptInterface(new ChangePasswordBridge(), ChangePasswordBridge.JSCRIPT_IFACE_NAME);
		
		m_webView.loadUrl("file:///android_asset/change_password.html");
		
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
	
	@Override
	public Schema.Page getLogPage() {
		return Schema.Page.CHANGEPASSWORD;
	}
	
	private class ChangePasswordBridge {
		public static final String JSCRIPT_IFACE_NAME = "ChangePasswordBridge";
				
		public void onSubmit(String origPassword, String newPassword, String confirmPassword) {
			queueLogEntry(LogEntryHelper.createClickedOn(getLogPage(), Schema.ClickedOn.PASSWORDCHANGE_REQ, null /* details */));
			m_user.setPassword(newPassword);
			m_appEngine.requestModifyUser(AccountChangePassword.this, m_user, false /* progress dialog */,
					origPassword /* password for authentication */);
		}

		public void onCancel() {
			finish();
		}
	}
}
