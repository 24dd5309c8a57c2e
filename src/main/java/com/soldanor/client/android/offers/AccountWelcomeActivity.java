/*
 * Shows the bundled welcome page in a WebView and lets its script choose between e-mail signup,
 * Facebook signup, sign in or skipping, through a bridge registered as AccountListener. Each
 * bridge callback logs the click and then asks the app engine to open the matching screen. While
 * the activity exists it is registered with the engine as the activity to finish, and the
 * registration is cleared in onDestroy.
 */
package com.soldanor.client.android.offers;

import android.os.Bundle;
import android.webkit.WebView;

import com.soldanor.client.android.apputils.AppUtils;
import com.soldanor.client.android.apputils.ClientUserId;
import com.soldanor.client.android.offers.logging.LogEntryHelper;
import com.soldanor.client.android.offers.logging.Schema;

import roboguice.inject.InjectView;

/**************************************************************************************************/

public class AccountWelcomeActivity extends BaseActivity {

    @InjectView(R.id.webviewLayout)
    private WebView m_webView;
    /**
     * Source of the anonymous user id copied onto the current user when sign-in is skipped.
     */
    private final AppSettings m_appSettings = AppSettings.getInstance();

    /**********************************************************************************************/

    private class AccountListener {
        public static final String JSCRIPT_IFACE_NAME = "AccountListener";

        @SuppressWarnings("unused")
        public void onEmailSignup() {
            queueLogEntry(LogEntryHelper.createClickedOn(getLogPage(), Schema.ClickedOn.SIGNUPEM, null));
            m_appEngine.showAccountEmailSignup();
        }

        @SuppressWarnings("unused")
        public void onFacebookSignup() {
            queueLogEntry(LogEntryHelper.createClickedOn(getLogPage(), Schema.ClickedOn.SIGNUPFB, null));
            m_appEngine.showAccountFacebookSignup(false);
        }

        @SuppressWarnings("unused")
        public void onSkip() {
            queueLogEntry(LogEntryHelper.createClickedOn(getLogPage(), Schema.ClickedOn.SKIPLOGIN, null));

            // The anonymous id is copied onto the current user only when a client user id is
            // returned; otherwise the user is left unchanged.
            ClientUserId userId = AppUtils.getClientUserId(AccountWelcomeActivity.this,
                    getString(R.string.encrypt_password), true);
            if(userId != null)
                m_appEngine.getCurrentUser().setAnonymousId(m_appSettings.getAnonymousUserId());

            // Skipping goes straight to today's deals when the user already has a home region, and
            // to city selection otherwise.
            if ((m_appEngine.getCurrentUser().getHomeRegions() != null && m_appEngine.getCurrentUser().getHomeRegions().size() != 0)) {
                m_appEngine.showOffersTab(OffersTabActivityGroup.TODAYS_DEALS_ACTIVITY_ID);
            } else {
                m_appEngine.showAccountSelectCity(true);
            }
        }

        @SuppressWarnings("unused")
        public void onSignIn() {
            queueLogEntry(LogEntryHelper.createClickedOn(getLogPage(), Schema.ClickedOn.SIGNIN, null));
            m_appEngine.showSignIn();
        }
    }

    /**********************************************************************************************/

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.webview_layout);

        // Sets the starting zoom from a scale worked out for this WebView before the page loads.
        m_webView.setInitialScale(MiscUtil.calcWebViewInitialScale(m_webView));
        m_webView.getSettings().setJavaScriptEnabled(true);
        m_webView.getSettings().setPluginsEnabled(true);
        m_webView.setVerticalScrollbarOverlay(true);

        // The bridge is added before loading so the welcome page's script can call it from the
        // start.
        m_webView.addJavascriptInterface(new AccountListener(), AccountListener.JSCRIPT_IFACE_NAME);
        m_webView.loadUrl("file:///android_asset/acct_welcome.html");

        m_appEngine.setActivityToFinish(this);
    }

    @Override
    protected void onDestroy() {
        // Cleared before the superclass teardown, so the engine stops holding this activity once
        // it is destroyed.
        m_appEngine.setActivityToFinish(null);
        super.onDestroy();
    }

    @Override
    public Schema.Page getLogPage() {
        return Schema.Page.FRONTDOOR;
    }
}
