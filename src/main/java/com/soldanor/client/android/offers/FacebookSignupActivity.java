/*
 * Runs a Facebook-based sign-up inside a web view. It loads the OAuth URL from resources, allows
 * navigation only to that host, the sign-up host and Facebook hosts, and waits for the page's
 * JavaScript to call JsOffersApp. onLoggedIn copies the profile into the current user and then,
 * depending on isFacebookSignInOnly, either signs in or creates an account through the app engine,
 * while onCancel finishes the activity. One progress dialog is shared by the web view callbacks
 * and the bridge, and the bridge calls its synchronized helpers from the web view's own thread.
 * Cookie syncing runs only between onResume and onPause.
 */
package com.soldanor.client.android.offers;

import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.util.Log;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.soldanor.client.android.apputils.AppUtils;
import com.soldanor.client.android.apputils.ClientUserId;
import com.soldanor.client.android.offers.logging.LogEntryHelper;
import com.soldanor.client.android.offers.logging.Schema;
import com.soldanor.offers.model.User;
import com.soldanor.offers.model.UserCredentials;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import roboguice.inject.InjectView;

public class FacebookSignupActivity extends BaseActivity {
    private static final String CLASS_TAG = FacebookSignupActivity.class.getSimpleName();

    @InjectView(R.id.webviewLayout)
    private WebView m_webView;

    private ProgressDialog m_progressDialog;

    private boolean m_sessionWasObtained = false;
    private final AppSettings m_appSettings = AppSettings.getInstance();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.webview_layout);
        // The app engine is taken from the Application object, cast to AppEngine.
        m_appEngine = (AppEngine)this.getApplication();

        final CookieManager cm = CookieManager.getInstance();
        // Cookies must be accepted for the sign-up host's cookie to exist when onPageFinished
        // checks for it.
        cm.setAcceptCookie(true);
        m_webView.addJavascriptInterface(new JsOffersApp(), "JsOffersApp");
        m_webView.getSettings().setJavaScriptEnabled(true);
        m_webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(false);
        // Clears the disk cache as well, so every sign-up starts from fresh page loads.
        m_webView.clearCache(true);
        m_webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                runOnUiThread(new Runnable() {
                    public void run() {
                        showLoadingDialog();
                    }
                });

                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // A session exists once our own site has set its cookie and the
                // current page is no longer on facebook.com.
                String ourCookie = cm.getCookie( "signup-host.example");

                // A null or empty cookie leaves the flag as it was; once set, the flag is never
                // cleared here.
                if (ourCookie != null && ourCookie.length() > 0) {
                    if (!url.contains("facebook.com")) {
                        m_sessionWasObtained = true;
                    }
                }

                super.onPageFinished(view, url);
                // Hidden rather than dismissed, so the same dialog can be shown again for the next
                // page.
                hideLoadingDialog();
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Every page here sees JsOffersApp, so only the sign-up site and Facebook load.
                String host = Uri.parse(url).getHost();
                // Returning true cancels the load. A link to any other host is dropped silently,
                // and so is a URL without a host. A subdomain such as m.facebook.com passes
                // through the endsWith check.
                if (host == null || !(host.equals(Uri.parse(getString(R.string.facebook_oauth_url)).getHost())
                        || host.equals("signup-host.example") || host.equals("facebook.com")
                        || host.endsWith(".facebook.com"))) {
                    return true;
                }
                // Shows the dialog before the allowed load goes ahead.
                showLoadingDialog();
                return super.shouldOverrideUrlLoading(view, url);
            }

            @Override
            public void onReceivedSslError(
                WebView view, SslErrorHandler handler, SslError error) {
                // Any certificate error cancels that load; nothing offers to proceed.
                handler.cancel();
            }
        });
        // Shown before the first load and reused through show and hide until closeLoadingDialog
        // sets it to null.
        m_progressDialog = ProgressDialog.show(
            this, getText(R.string.app_name), getText(R.string.loading), true, true);
        m_webView.loadUrl(getString(R.string.facebook_oauth_url));
    }

    @Override
    public void finish() {
        // The dialog is closed before the web view is destroyed. After this the field is null, so
        // any later show or hide call does nothing.
        closeLoadingDialog();
        m_webView.destroy();
        super.finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Pairs with stopSync in onPause, so cookies are synced only while the activity is in the
        // foreground.
        CookieSyncManager.getInstance().startSync();
    }

    @Override
    protected void onPause() {
        CookieSyncManager.getInstance().stopSync();
        super.onPause();
    }

    public Schema.Page getLogPage() {
        return Schema.Page.FBSIGNUP;
    }

    private synchronized void showLoadingDialog() {
        if (m_progressDialog != null) {
            m_progressDialog.show();
        }
    }

    private synchronized void hideLoadingDialog() {
        if (m_progressDialog != null) {
            m_progressDialog.hide();
        }
    }

    private synchronized void closeLoadingDialog() {
        if (m_progressDialog != null) {
            m_progressDialog.dismiss();
            m_progressDialog = null;
        }
    }

    /**
     * Interface between the sign-up page JavaScript and our Java code.
     */
    private class JsOffersApp {
        public void onLoggedIn(
            String facebookToken, String uid, String email,
            String name, String firstName, String lastName,
            String birthday) {

            queueLogEntry(
                LogEntryHelper.createExtReqDetail(
                    Schema.Page.EXTERNAL,
                    Schema.ClickedOn.FLUSH,
                    getString(R.string.facebook_oauth_url),
                    null));
            User user = m_appEngine.getCurrentUser();
            user.setFacebookId(uid);
            user.setEmail(email);
            user.setFirstName(firstName);
            user.setLastName(lastName);

            // The returned id serves only as a presence check: when a client id can be obtained,
            // the stored anonymous id is attached to the user.
            ClientUserId userId = AppUtils.getClientUserId(
                FacebookSignupActivity.this,
                getString(R.string.encrypt_password),
                true);
            if (userId != null) {
                user.setAnonymousId(m_appSettings.getAnonymousUserId());
            }
            if (birthday != null && birthday.length() > 0) {
                // Parsed as month/day/year in the US locale. A parse failure only logs a warning
                // and leaves the birth date unset.
                SimpleDateFormat sdf = new SimpleDateFormat("M/d/y", Locale.US);
                try {
                    Date bd =  sdf.parse(birthday);
                    bd.getMonth();
                    user.setBirthDate(bd);
                } catch (ParseException e) {
                    if (Log.isLoggable(CLASS_TAG, Log.WARN)) {
                        Log.w(
                            CLASS_TAG, "Can't parse date: " + e);
                    }
                }
            }

            // The dialog is closed before control passes to the app engine.
            closeLoadingDialog();
            // Sign-in sends only the Facebook id, token and email as credentials. Otherwise the
            // whole filled-in user is sent along with the token to create an account.
            if (m_appEngine.isFacebookSignInOnly()) {
                UserCredentials credentials = new UserCredentials(
                    UserCredentials.CredentialsType.FACEBOOK);
                credentials.setFacebookId(user.getFacebookId());
                credentials.setFacebookToken(facebookToken);
                credentials.setEmail(user.getEmail());
                m_appEngine.requestSignIn(FacebookSignupActivity.this, credentials);
            } else {
                m_appEngine.requestCreateUser(FacebookSignupActivity.this, user, facebookToken);
            }
        }

        public void onCancel() {
            // Logged before finishing, against the same OAuth URL as a successful login.
            queueLogEntry(
                LogEntryHelper.createExtReqDetail(
                    Schema.Page.EXTERNAL,
                    Schema.ClickedOn.CANCEL,
                    getString(R.string.facebook_oauth_url),
                    null));
            // The page calls in on the web view's own thread; the web view is destroyed on the UI thread.
            runOnUiThread(new Runnable() {
                public void run() {
                    finish();
                }
            });
        }
    }
}
