/*
 * Shows one offer's details in a web view whose bundled HTML pages call back into Java through two
 * JavaScript interfaces. The offer and a wallet flag arrive through the intent built by
 * getStartActivityIntent, and onResume reads them again on every resume, so an intent swapped in
 * by onNewIntent is picked up on the next resume. Outside the wallet, a details page is loaded
 * from assets on a posted runnable. In the wallet, a progress dialog is shown and the barcode is
 * requested from the app engine, and the ImageSaver callbacks then close the dialog and either
 * load the wallet page or show an error. m_progressDialog is shared by onResume, onPause and both
 * callbacks, and each of them dismisses it and clears it to null.
 */
package com.soldanor.client.android.offers;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.soldanor.client.android.apputils.ImageSaver;
import com.soldanor.client.android.jsbridge.offers.MedioOffer;
import com.soldanor.client.android.jsbridge.offers.MedioOfferActions;
import com.soldanor.client.android.jsbridge.offers.MedioOffersFeed;
import com.soldanor.client.android.offers.logging.LogEntryHelper;
import com.soldanor.client.android.offers.logging.Schema;
import com.soldanor.offers.model.Offer;
import com.soldanor.offers.model.OfferType;

import java.io.Serializable;

import roboguice.inject.InjectView;

public class DealDetailsActivity extends BaseActivity
    implements AnimationHelper.AnimationListener, ImageSaver.ImageSaverListener {

    /**
     * Extra key for the wallet flag, a boolean that onResume reads with a default of false.
     */
    private static final String IN_WALLET_KEY = "com.soldanor.client.android.offers.inWallet";
    /**
     * Source of the Offer.
     */
    private static final String OFFER_BUNDLE_KEY = "com.soldanor.client.android.offers.offer";

    private static final String CLASS_TAG = DealDetailsActivity.class.getSimpleName();

    @InjectView(R.id.webviewLayout)
    private WebView m_webView;

    /**
     * Non-null only while the wallet barcode is being fetched. Whichever of onPause, onImageSaved
     * or onImageSaverError runs first dismisses it and sets it to null, so the others skip it.
     */
    private ProgressDialog m_progressDialog;
    private AnimationHelper m_animHelper;

    /**
     * JavaScript-facing wrapper of m_offer, rebuilt on every resume that finds an offer;
     * onImageSaved stores the barcode URI on it.
     */
    private MedioOffer m_medioOffer;
    private Offer m_offer;
    /**
     * Chooses between the details flow and the wallet flow in onResume, and picks the log page in
     * getLogPage.
     */
    private boolean m_inWallet;

    // an empty page is loaded only before the first details page
    private boolean m_isFirstLoad = true;

    /**
     * Get start Activity Intent.
     * @param context Context
     * @param offer Offer to be displayed.
     * @param inWallet In Wallet flag.
     * @return Intent for start activity.
     */
    public static Intent getStartActivityIntent(Context context, Offer offer, boolean inWallet) {
        Intent intent = new Intent(context, DealDetailsActivity.class);

        // With a null offer no bundle is added, so onResume leaves m_offer null and loads nothing.
        if (offer != null) {
            Bundle bundle = new Bundle();
            bundle.putSerializable(OFFER_BUNDLE_KEY, offer);
            intent.putExtras(bundle);
        }

        intent.putExtra(IN_WALLET_KEY, inWallet);

        // If this activity is already on top, the intent is delivered to onNewIntent instead of
        // creating a new instance.
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        return intent;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.webview_layout);

        // JavaScript must be on for the asset pages to reach the MedioOfferFeed and
        // MedioOfferActions interfaces registered in onResume.
        m_webView.getSettings().setJavaScriptEnabled(true);
        m_webView.getSettings().setPluginsEnabled(true);
        m_webView.setInitialScale(
            MiscUtil.calcWebViewInitialScale(m_webView));
        // Cached resources are used even when stale; the network is used only when nothing is
        // cached.
        m_webView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        m_webView.setVerticalScrollbarOverlay(true);
        m_webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onConsoleMessage(String message, int lineNumber, String sourceID) {
                return; // Ignore for now
            }
        });

        // The restored state is a starting point only, because onResume loads a page again
        // whenever an offer is present.
        if (savedInstanceState != null) {
            m_webView.restoreState(savedInstanceState);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Saves into the same bundle that onCreate later hands to restoreState.
        m_webView.saveState(outState);
        super.onSaveInstanceState(outState);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // The menu is rebuilt each time it is shown, so the settings item follows the current
        // sign-in state. A user with a null id counts as not signed in and gets no settings item.
        menu.clear();
        this.getMenuInflater().inflate(R.menu.deal_details_menu, menu);

        // prepare menu
        if (m_appEngine.getCurrentUser().getId() == null) {
            menu.findItem(R.id.settings).setVisible(false);
        }
        return true;
    }

    /**
     * Each choice is logged before navigating. Other item ids do nothing but still return true.
     */
    public boolean onOptionsItemSelected(MenuItem item) {
        int menuId = item.getItemId();
        if (menuId == R.id.settings) {
            queueLogEntry(
                LogEntryHelper.createClickedOn(
                    getLogPage(),
                    Schema.ClickedOn.CM_SETTINGS,
                    null));
            m_appEngine.showAccountUserDetails();
        } else if (menuId == R.id.help) {
            queueLogEntry(
                LogEntryHelper.createClickedOn(
                    getLogPage(),
                    Schema.ClickedOn.CM_HELP,
                    null));
            m_appEngine.showHelp();
        }
        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Read the extras
        Intent intent = getIntent();
        if (intent != null) {
            // Cleared before reading, so a new intent without an offer does not keep the previous
            // offer; in that case nothing is reloaded.
            m_offer = null;
            m_inWallet = intent.getBooleanExtra(IN_WALLET_KEY, false);
            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                Serializable object = bundle.getSerializable(OFFER_BUNDLE_KEY);
                if (object != null) {
                    m_offer = (Offer)object;
                }
            }

            if (m_offer != null) {
                // Each resume with an offer builds a fresh wrapper and feed and registers both
                // interfaces again under the same JavaScript names.
                m_medioOffer = new MedioOffer(getApplicationContext(), m_offer, m_inWallet);
                MedioOffersFeed medioOfferFeed = new MedioOffersFeed(
                    new MedioOffer[] {m_medioOffer});
                m_webView.addJavascriptInterface(medioOfferFeed, "MedioOfferFeed");
                m_webView.addJavascriptInterface(new MyMedioOfferActions(), "MedioOfferActions");
                m_webView.setWebChromeClient(new WebChromeClient() {
                    @Override
                    public void onConsoleMessage(String message, int lineNumber, String sourceID) {
                        return; // Ignore for now
                    }
                });

                if (!m_inWallet) {
                    // The blank page is loaded only once per activity instance, ahead of the first
                    // details page.
                    if (m_isFirstLoad) {
                        m_webView.loadData("<html></html>", "text/html", "utf-8");
                        m_isFirstLoad = false;
                    }
                    // Posted to the web view's queue, so loadHtml runs on a later pass of the UI
                    // thread rather than inside onResume.
                    m_webView.post(new Runnable() {
                        public void run() {
                            loadHtml();
                        }
                    });
                } else {
                    // Indeterminate and cancelable; it stays up until a barcode callback or
                    // onPause dismisses it.
                    m_progressDialog = ProgressDialog.show(
                        this,
                        getText(R.string.app_name),
                        getText(R.string.barcode_progress_msg),
                        true,
                        true);

                    // Go and retrieve the wallet barcode image now, and show the wallet page
                    m_appEngine.getBarcode(this, m_offer);
                }

                if (Log.isLoggable(CLASS_TAG, Log.DEBUG)) {
                    Log.d(CLASS_TAG, m_offer.toString());
                }
            }
        }
    }

    /**
     * Picks the asset page by offer type. A prepaid offer or one with no type gets ppdetails.html,
     * and every other type gets posdetails.html; for example, a null type loads ppdetails.html.
     */
    private void loadHtml() {
        String url = "file:///android_asset/posdetails.html";

        OfferType type = m_offer.getOfferType();
        if (type == null || type.equals(OfferType.PREPAID)) {
            url = "file:///android_asset/ppdetails.html";
        }

        m_webView.loadUrl(url);
        m_webView.requestFocus();
    }

    @Override
    protected void onPause() {
        super.onPause();

        // The view is cleared and the dialog is dropped on every pause, since onResume builds both
        // again.
        m_webView.clearView();
        if (m_progressDialog != null) {
            m_progressDialog.dismiss();
            m_progressDialog = null;
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // Scrolls to the top and stores the new intent; the reload happens in onResume, which
        // follows onNewIntent.
        m_webView.pageUp(true);
        setIntent(intent);
    }

    /**
     * AnimationHelper.AnimationListener.onAnimationComplete implementation.
     */
    public void onAnimationComplete() {
        // Re-invoke the app engine on our UI thread.
        runOnUiThread(new Runnable() {
            public void run() {
                m_appEngine.showTodaysDeals();
            }
        });
    }

    /**
     * ImageSaver.ImageSaverListener.onImageSaved implementation.
     */
    public void onImageSaved(final String absoluteFileName) {
        // Continue on our UI thread.
        runOnUiThread(new Runnable() {
            public void run() {
                // Null when onPause has already dismissed it.
                if (m_progressDialog != null) {
                    m_progressDialog.dismiss();
                    m_progressDialog = null;
                }

                // The saved file path is turned into the app's content provider URI before it is
                // stored on the offer wrapper. If no offer was ever read, the wallet page still
                // loads, but without a barcode URI.
                if (m_medioOffer != null) {
                    m_medioOffer.setBarcodeUrl(m_appEngine.absolutePathToAppContentProviderUri(absoluteFileName));
                }

                // Assume the barcode has been rendered to display on the wallet page.
                m_webView.loadUrl("file:///android_asset/walletdetails.html");
                m_webView.requestFocus();
            }
        });
    }

    /**
     * ImageSaver.ImageSaverListener.onImageSaverError(ErrorCode errCode,
     * int statusCode, String errMsg) implementation.
     */
    public void onImageSaverError(
        ImageSaver.ImageSaverListener.ErrorCode errCode, final int statusCode, String errMsg) {
        // Continue on our UI thread.
        runOnUiThread(new Runnable() {
            public void run() {
                if (m_progressDialog != null) {
                    m_progressDialog.dismiss();
                    m_progressDialog = null;
                }

                // No title is given, so the error dialog is built from the status code alone.
                AppDialogHelper.showWebError(DealDetailsActivity.this, null, statusCode);
            }
        });
    }

    @Override
    public Schema.Page getLogPage() {
        // The same activity logs as two different pages, depending on the wallet flag read in
        // onResume.
        return m_inWallet ? Schema.Page.WALLETDETAIL : Schema.Page.DETAIL;
    }

    /**
     * MedioOfferActions implementation.
     */
    private class MyMedioOfferActions implements MedioOfferActions {

        public void addToWallet(
            String saveUri, int yOffset, int barcodeX, int barcodeY,
            int barcodeW, int barcodeH) {
            throw new UnsupportedOperationException();
        }

        public void useNow() {
            throw new UnsupportedOperationException();
        }

        /**
         * Prefers the complete address and falls back to latitude/longitude only when the address
         * is an empty string. For example, an empty address sends getLatLon()'s value to showMap;
         * nothing is shown if that value is null.
         */
        public void showMap() {
            logOfferClick(m_offer, Schema.ClickedOn.BIGMAP);
            String loc = m_medioOffer.getCompleteAddress();
            if (loc.length() == 0) {
                loc = m_medioOffer.getLatLon();
            }
            if (loc != null) {
                m_appEngine.showMap(loc);
            }
        }

        /**
         * A user with a null id gets the sign-up dialog instead of the payment screen.
         */
        public void purchaseRequested() {
            logOfferClick(m_offer, Schema.ClickedOn.BUY);
            if (m_appEngine.getCurrentUser().getId() == null) {
                signUpRequired();
            } else {
                m_appEngine.showPayment(m_offer, null);
            }
        }

        /**
         * ind indexes the wrapper's option array. The click is logged against the chosen option's
         * own offer, while payment receives both the main offer and that option.
         */
        public void optionRequested(int ind) {
            Offer offer = m_medioOffer.getOptions()[ind].getOffer();
            logOfferClick(offer, Schema.ClickedOn.BUY);
            if (m_appEngine.getCurrentUser().getId() == null) {
                signUpRequired();
            } else {
                m_appEngine.showPayment(m_offer, offer);
            }
        }

        public void debug(String msg) {
            if (Log.isLoggable(CLASS_TAG, Log.DEBUG)) {
                Log.d(CLASS_TAG, "MyMedioOfferAction debug: " + msg);
            }
        }

        /**
         * Opens the rich preview only when the offer has a rich creative URI.
         */
        public void showCreative() {
            if (m_offer.getRichCreativeURI() != null) {
                m_appEngine.showRichPreview(m_offer.getRichCreativeURI());
            }
        }

        /**
         * Only logs the click; nothing is shown from Java.
         */
        public void showMore() {
            logOfferClick(m_offer, Schema.ClickedOn.DESCRIPMORE);
        }
    }

    private void signUpRequired() {
        // The page asks on the web view's own thread; the dialog is built and shown on the UI thread.
        runOnUiThread(new Runnable() {
            public void run() {
                new AlertDialog.Builder(DealDetailsActivity.this)
                    .setTitle(R.string.oops)
                    .setMessage(R.string.purchase_sign_up_required)
                    .setCancelable(true)
                    .setPositiveButton(R.string.sign_up, new DialogInterface.OnClickListener() {
                        // Sign-up logs the click, opens the account welcome screen and finishes
                        // this activity. Cancel only logs and closes the dialog, so the details
                        // stay on screen.
                        public void onClick(DialogInterface dialog, int id) {
                            queueLogEntry(
                                LogEntryHelper.createClickedOn(
                                    getLogPage(),
                                    Schema.ClickedOn.SIGNINBUY,
                                    null));
                            dialog.dismiss();
                            m_appEngine.showAccountWelcome();
                            finish();
                        }
                    })
                    .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            queueLogEntry(
                                LogEntryHelper.createClickedOn(
                                    getLogPage(),
                                    Schema.ClickedOn.CANCEL,
                                    null));
                            dialog.dismiss();
                        }
                    })
                    .show();
            }
        });
    }
}
