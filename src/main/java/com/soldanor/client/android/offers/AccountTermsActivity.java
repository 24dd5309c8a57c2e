package com.soldanor.client.android.offers;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;

import com.soldanor.client.android.offers.logging.LogEntryHelper;
import com.soldanor.client.android.offers.logging.Schema;

import roboguice.inject.InjectView;

/**
 * Terms of service & privacy policy
 */
public class AccountTermsActivity extends BaseActivity {
  
  @InjectView(R.id.webviewLayout) private WebView m_webView;

  /** Whether to show buttons for accepting or declining the terms or not. **/
  private boolean m_showButtons;

  public static final String EXTRA_KEY_SHOW_BUTTONS = "showButtons";

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    
    setContentView(R.layout.account_terms_layout);

    Intent intent = getIntent();
    m_showButtons = intent.getBooleanExtra(EXTRA_KEY_SHOW_BUTTONS, true);

    // Enable java script
    m_webView.getSettings().setJavaScriptEnabled(true);
    // Enable plugins
    m_webView.getSettings().setPluginsEnabled(true);
    // Proportionately scale down the page based on the amount of width available on the
    // device/screen. Become pixel independent.
    m_webView.setInitialScale(MiscUtil.calcWebViewInitialScale(m_webView));
    // Set the vertical scroll bar to be overlayed so it does not through everything off when it
    // appears.
    m_webView.setVerticalScrollbarOverlay(true);
    // Make an an object available in Javascript named termsBridge to access Java objects in this
    // AccountTermsActivity class.
    m_webView.addJavascriptInterface(new TermsBridge(), "termsBridge");
    showAccountTerms();

    if (m_showButtons) {

      Button declineButton = (Button) findViewById(R.id.declineButton);
      declineButton.setOnClickListener(new View.OnClickListener() {
        public void onClick(View v) {
          finish();
          queueLogEntry(LogEntryHelper.createClickedOn(
              getLogPage(), Schema.ClickedOn.DECLINE, null /* details */));
        }
      });

      final Context context = this;
      Button acceptButton = (Button) findViewById(R.id.acceptButton);
      acceptButton.setOnClickListener(new View.OnClickListener() {
        public void onClick(View v) {
          UserPrefs.getInstance().setIsTermsAccepted(true);
          UserPrefs.getInstance().commit(context);
          finish();
          queueLogEntry(LogEntryHelper.createClickedOn(
              getLogPage(), Schema.ClickedOn.ACCEPT, null /* details */));
          m_appEngine.showAccountWelcome();
        }
      });

      Button backButton = (Button) findViewById(R.id.backButton);
      backButton.setOnClickListener(new View.OnClickListener() {

        @Override public void onClick(View v) {
          showAccountTerms();
        }
      });
    } else {
      // Hide accept/decline as well as back button.
      findViewById(R.id.tosButtonsContainer).setVisibility(View.GONE);
      findViewById(R.id.privacyPolicyButtonsContainer).setVisibility(View.GONE);
    }
  }

  private void showAccountTerms() {
    m_webView.loadUrl("file:///android_asset/acct_terms.html");

    if (m_showButtons) {
      findViewById(R.id.tosButtonsContainer).setVisibility(View.VISIBLE);
      findViewById(R.id.privacyPolicyButtonsContainer).setVisibility(View.GONE);
    } else {
      findViewById(R.id.tosButtonsContainer).setVisibility(View.GONE);
      findViewById(R.id.privacyPolicyButtonsContainer).setVisibility(View.GONE);
    }
  }

  private void showPrivacyPolicy() {
    m_webView.loadUrl("file:///android_asset/privacy_policy.html");

    if (m_showButtons) {
      findViewById(R.id.privacyPolicyButtonsContainer).setVisibility(View.VISIBLE);
      findViewById(R.id.tosButtonsContainer).setVisibility(View.GONE);
    } else {
      findViewById(R.id.tosButtonsContainer).setVisibility(View.GONE);
      findViewById(R.id.privacyPolicyButtonsContainer).setVisibility(View.GONE);
    }
  }
  
  private class TermsBridge {

    public void showAccountTerms() {
      runOnUiThread(new Runnable() {

        @Override
        public void run() {
          AccountTermsActivity.this.showAccountTerms();
        }
      });
    }

    public void showPrivacyPolicy() {
      runOnUiThread(new Runnable() {

        @Override
        public void run() {
          AccountTermsActivity.this.showPrivacyPolicy();
        }
      });
    }
  }
  
  @Override
  public Schema.Page getLogPage() {
    return Schema.Page.TERMS;
  }
}
