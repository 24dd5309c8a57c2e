package com.soldanor.client.android.offers;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.soldanor.client.android.httpmanager.HttpRequestManager;
import com.soldanor.client.android.httpmanager.HttpRequestToken;
import com.soldanor.client.android.jsbridge.offers.MedioOffer;
import com.soldanor.client.android.jsbridge.offers.MedioOffersFeed;
import com.soldanor.client.android.offers.logging.LogEntryHelper;
import com.soldanor.client.android.offers.logging.Schema;
import com.soldanor.offers.model.Offer;
import com.soldanor.offers.model.OfferType;
import com.soldanor.offers.model.Region;
import com.soldanor.offers.model.RequestState;
import com.soldanor.offers.model.User;

import java.text.MessageFormat;
import java.util.List;

import roboguice.inject.InjectView;

/**
 * Implements OffersListener to receive offer results and errors, and AppEngineListener to hear of
 * offer updates through onOffersUpdated.
 */
public class TodaysDealsActivity extends BaseActivity implements OffersListener, AppEngineListener {
    private static final String CLASS_TAG = TodaysDealsActivity.class.getSimpleName();
    private static final String CUSTOM_SCHEME_SHOW_OFFER = "offer://ShowOffer:";
    /**
     * Dim amount behind the offer popup, on the 0 to 1 scale of dimAmount, so the screen behind it
     * is dimmed halfway.
     */
    private static final float INACTIVE_SCREEN_DIM_LEVEL = 0.5f;

    // UI components
    @InjectView(R.id.usernameTextView)
    private TextView m_usernameTextView;
    @InjectView(R.id.signOutTextView)
    private TextView m_signOutTextView;
    @InjectView(R.id.usernameToolbar)
    private View m_usernameToolbar;
    @InjectView(R.id.signInReminderToolbar)
    private View m_signInReminderToolbar;
    @InjectView(R.id.questReminderToolbar)
    private View m_questReminderToolbar;
    @InjectView(R.id.webviewLayout)
    private WebView m_webView;

    /**
     * Token of the offer request in flight, or null when there is none; a result or error clears
     * it, so a later cancel skips a finished request.
     */
    private HttpRequestToken m_httpRequestToken;
    private ProgressDialog m_progressDialog;
    /**
     * Offers shown in the page and searched by findOfferById; null until onResume or
     * offersAvailable first sets it.
     */
    private List<Offer> m_offers;
    /**
     * Set by onOffersUpdated and cleared in onPause, so only updates that arrive while the
     * activity is paused make the next onResume reload the page.
     */
    private boolean m_reloadNeeded;
    /**
     * Replaced with a new instance on every reloadContent and registered as jsOfferListener.
     */
    private JsOfferListener m_jsOfferListener;
    /**
     * Holds the scroll offset and bounds of the item last tapped in the page.
     */
    private AnimationHelper m_animHelper;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.today_deals);

        // Fields of the user are read below without a null check, so getCurrentUser must return a
        // user here.
        User user = m_appEngine.getCurrentUser();

        // show/hide quest reminder toolbar
        UserPrefs userPrefs = UserPrefs.getInstance();
        if (userPrefs.isQuestComplete()) {
            m_questReminderToolbar.setVisibility(View.GONE);
        }

        // set up sign in/out/user panels
        if (((user.getFirstName() != null) && (user.getFirstName().length() > 0)) ||
            ((user.getLastName() != null) && (user.getLastName().length() > 0))
        ){
            // The greeting is set when either name is non-empty; first and last name fill
            // arguments 0 and 1 of the format, and a missing one is passed as null.
            m_usernameTextView.setText(MessageFormat.format(getString(R.string.today_deals_for_fmt),
                                                            user.getFirstName(),
                                                            user.getLastName()));
        }
        // A non-empty id marks a signed-in user, whose sign-in reminder is hidden; for an
        // anonymous user the name panel and quest reminder are hidden, leaving the sign-in
        // reminder as the only one of the three not hidden.
        if ((user.getId() != null) && (user.getId().length() > 0)) {
           m_signInReminderToolbar.setVisibility(View.GONE);
        }
        else {
            m_usernameToolbar.setVisibility(View.GONE);
            m_questReminderToolbar.setVisibility(View.GONE);
        }

        // setup onClick for bottom toolbar and listen for AppEngine changes
        m_questReminderToolbar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each toolbar click is logged before the engine switches screens.
                queueLogEntry(LogEntryHelper.createClickedOn(getLogPage(), Schema.ClickedOn.SURVEYNAG, null, getRequestId()));
                m_appEngine.showAccountUserDetails();
            }
        });

        m_signOutTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sign-out is logged as an email sign-out unless the engine reports a Facebook
                // sign-in.
                Schema.ClickedOn clickedOn = Schema.ClickedOn.EMSIGNOUT;
                if (m_appEngine.isFacebookSignin()) {
                    clickedOn = Schema.ClickedOn.FBSIGNOUT;
                }
                queueLogEntry(LogEntryHelper.createClickedOn(getLogPage(), clickedOn, null, getRequestId()));
                m_appEngine.showSignOutConfirmation(TodaysDealsActivity.this);
            }
        });

        m_signInReminderToolbar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                queueLogEntry(LogEntryHelper.createClickedOn(getLogPage(), Schema.ClickedOn.SIGNINNAG, null, getRequestId()));
                // The current user is reset before the sign-in screen opens.
                m_appEngine.resetUser();
                m_appEngine.showSignIn();
            }
        });

        // Registered here and removed in onDestroy. dismissProgressDialog does nothing when no
        // dialog is open.
        m_appEngine.addListener(this);
        if (m_appEngine.isDownloadingOffersInBackground()) {
            dismissProgressDialog();
        }
    }

    @Override
    protected void onDestroy() {
        // Any pending request is cancelled before the listener is removed.
        cancelHttpRequest();
        m_appEngine.removeListener(this);
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // A null click target logs a plain view of this page.
        queueLogEntry(LogEntryHelper.createClickedOn(getLogPage(), null, null, getRequestId()));

        // onPause has already cancelled and cleared any request, so this only resets the field.
        m_httpRequestToken = null;

        //
        // Check to see if we need to refresh/not to for the current offers
        //
        if (!m_appEngine.isOffersSyncRequired() && m_offers == null) {
            m_offers = m_appEngine.getCurrentOffers();
            // On the first resume the cached list decides the fetch: an empty cache calls
            // getOffers with forceReload false, a non-empty one with forceReload true.
            if (m_offers.size() == 0) {
                refresh(false);
            }
            else {
                refresh(true);
            }
        }
        else if (!m_appEngine.isOffersSyncRequired() && m_offers.size() != 0 && m_appEngine.getCurrentOffers().size() != 0) {
            // Reached when no sync is required and both the shown list and the engine's list are
            // non-empty; the page is rebuilt only if an update arrived while paused.
            if (m_reloadNeeded) {
                m_reloadNeeded = false;
                m_offers = m_appEngine.getCurrentOffers();
                if (m_offers.size() == 0) {
                    refresh(true);
                }
                else {
                    reloadContent();
                }
            }
            else {
                // Otherwise the latest list is taken without fetching or reloading the page.
                m_offers = m_appEngine.getCurrentOffers();
                if (m_offers.size() == 0) {
                    refresh(true);
                }
            }
        }
        else {
            // Reached when a sync is required or either list is empty.
            refresh(true);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Clearing the flag here means updates seen while resumed don't force a reload after the
        // next pause.
        m_reloadNeeded = false;
        cancelHttpRequest();
        dismissProgressDialog();
    }

    /**
     * Clears the field so busy can open a fresh dialog; does nothing when no dialog is open.
     */
    private void dismissProgressDialog() {
        if (m_progressDialog != null) {
            m_progressDialog.dismiss();
            m_progressDialog = null;
        }
    }

    /**
     * Shares the activity's lock with offersAvailable and offerServiceError, which also write the
     * token.
     */
    private synchronized void cancelHttpRequest() {
        if (m_httpRequestToken != null) {
            HttpRequestManager.cancel(m_httpRequestToken);
            m_httpRequestToken = null;
        }
        if (Log.isLoggable(CLASS_TAG, Log.DEBUG)) {
            Log.d(CLASS_TAG, "current HTTP request is being cancelled");
        }
    }

    /**
     * Closes the old dialog and cancels the old request before opening a new dialog and starting a
     * new request, so only one of each is tracked. Always returns true, so the refresh menu item
     * always logs its click.
     */
    private boolean refresh(boolean forceReload) {
        dismissProgressDialog();
        cancelHttpRequest();
        busy();
        m_httpRequestToken = m_appEngine.getOffers(this, forceReload, getLogPage());
        return true;
    }

    private void busy() {
        // Indeterminate and cancelable: cancelling with back closes the dialog and cancels the
        // request it stands for.
        m_progressDialog = ProgressDialog.show(this, getText(R.string.app_name), getText(R.string.offers_progress_msg),
                                               true, true, new DialogInterface.OnCancelListener() {
                                                   public void onCancel(DialogInterface dialog) {
                                                       dismissProgressDialog();
                                                       cancelHttpRequest();
                                                   }
                                               });
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // The menu is rebuilt each time it is prepared, so the settings item follows the current
        // user.
        menu.clear();
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.today_deals_menu, menu);
        // Only show the settings menu for real users
        if (TextUtils.isEmpty(m_appEngine.getCurrentUser().getId())) {
            // Hidden when the user id is null or empty, that is, for anonymous users.
            menu.findItem(R.id.settings).setVisible(false);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        final int menuId = item.getItemId();

        if (menuId == R.id.settings) {
            queueLogEntry(LogEntryHelper.createClickedOn(getLogPage(), Schema.ClickedOn.CM_SETTINGS, null, getRequestId()));
            m_appEngine.showAccountUserDetails();
        }
        else if (menuId == R.id.refresh) {
            if (refresh(true)) {
                queueLogEntry(LogEntryHelper.createClickedOn(getLogPage(), Schema.ClickedOn.CM_REFRESH, null, getRequestId()));
            }
        }
        else if (menuId == R.id.help) {
            queueLogEntry(LogEntryHelper.createClickedOn(getLogPage(), Schema.ClickedOn.CM_HELP, null, getRequestId()));
            m_appEngine.showHelp();
        }

        // Returns true for any item, including ones not matched above.
        return true;
    }

    @Override
    public void finish() {
        super.finish();
    }

    /**
     * Clears the token at once, then works on the UI thread. The error dialog appears only when no
     * background download is running and retry is 0; for later retries the progress dialog just
     * closes. errorDetails, cacheWasUsed and numRetries are not read.
     */
    @Override
    public synchronized void offerServiceError(final RequestState requestState, final int statusCode, final String errorDetails,
                                               final boolean cacheWasUsed, final int retry,
                                               final int numRetries) {
        m_httpRequestToken = null;

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                dismissProgressDialog();
                if (!m_appEngine.isDownloadingOffersInBackground()) {
                    if (retry == 0) {
                        AppDialogHelper.showWebError(TodaysDealsActivity.this, requestState, statusCode);
                    }
                }
            }
        });
    }

    @Override
    public synchronized void offersAvailable(List<Offer> offers) {
        if (Log.isLoggable(CLASS_TAG, Log.DEBUG)) {
            Log.d(CLASS_TAG, "offersAvailable: " + offers);
        }
        m_httpRequestToken = null;
        m_offers = offers;
        reloadContent();
    }

    /**
     * Shows only the sign-in reminder, loads an empty URL to clear the page, then fetches offers
     * again.
     */
    public void updateForSignOut() {
        m_usernameToolbar.setVisibility(View.GONE);
        m_questReminderToolbar.setVisibility(View.GONE);
        m_signInReminderToolbar.setVisibility(View.VISIBLE);
        m_webView.loadUrl("");
        refresh(true);
    }

    /**
     * A null list is only logged. Otherwise JavaScript is enabled, the interfaces are registered
     * before loadUrl so the loaded page can reach them, each offer becomes a MedioOffer with its
     * region name, and the asset page is loaded.
     */
    public void reloadContent() {
        if (m_offers == null) {
            if (Log.isLoggable(CLASS_TAG, Log.WARN)) {
                Log.d(CLASS_TAG, "reloadContent() : m_offers = null");
            }
        }
        else {
            m_jsOfferListener = new JsOfferListener();
            m_webView.getSettings().setJavaScriptEnabled(true);
            m_webView.addJavascriptInterface(new JsRegionInfo(), "jsRegionInfo");
            m_webView.addJavascriptInterface(m_jsOfferListener, "jsOfferListener");                       
            // The initial scale is computed from the web view by MiscUtil.
            m_webView.setInitialScale(MiscUtil.calcWebViewInitialScale(m_webView));

            // The array matches the list size and is filled in list order through ind.
            MedioOffer[] medioOffers = new MedioOffer[m_offers.size()];
            int ind = 0;
            for (Offer offer : m_offers)  {
                medioOffers[ind] = new MedioOffer(this, offer, false);

                // Lookup the region name and set it so that we can show it in the UI
                final Region myRegion = m_appEngine.findRegionById(offer.getRegion().getId());
                if (null != myRegion) {
                    medioOffers[ind].setRegionName(myRegion.getName());
                }
                else {
                    if (Log.isLoggable(CLASS_TAG, Log.DEBUG)) {
                        Log.e(CLASS_TAG, "Unknown region received " + offer.getRegion().getId());
                    }
                }
                ind++;
            }
            MedioOffersFeed feed = new MedioOffersFeed(medioOffers);
            m_webView.addJavascriptInterface(feed, "MedioOffersFeed");
            // Uses the inner CustomWebViewClient below, which shadows the same-named class in this
            // package.
            m_webView.setWebViewClient(new CustomWebViewClient());
            m_webView.loadUrl("file:///android_asset/todaysdeals.html");
            m_webView.setVerticalScrollbarOverlay(true);           
            // Console messages from the page are dropped.
            m_webView.setWebChromeClient(new WebChromeClient() {      
                @Override
                public void onConsoleMessage(String message, int lineNumber, String sourceID) {
                }
            });
        }
    }

    @Override
    public String offersListenerName() {
        return CLASS_TAG;
    }

    /**
     * Opens a full-screen translucent dialog and sets its buttons by offer type: a null type hides
     * add-to-wallet and shows buy-now, PREPAID does the same, POS shows add-to-wallet and hides
     * buy-now, and any other type shows both.
     */
    private void showOfferPopup(Offer offer) {
        Dialog dlg = new Dialog(this, android.R.style.Theme_Translucent_NoTitleBar);
        dlg.setContentView(R.layout.dontlike_deal);

        // don't show Add2Wallet button if this is a "prepaid" offer
        final OfferType offerType = offer.getOfferType();
        final View addToWalletButton = dlg.findViewById(R.id.addToWalletButton);
        addToWalletButton.setVisibility((offerType == null) || offerType.equals(OfferType.PREPAID) ? View.GONE : View.VISIBLE);

        // don't show BuyNow button if this is point of sale
        final View buyNowButton = dlg.findViewById(R.id.buyNowButton);
        buyNowButton.setVisibility((offerType != null) && offerType.equals(OfferType.POS) ? View.GONE : View.VISIBLE);

        // Dim the screen.
        WindowManager.LayoutParams lp = dlg.getWindow().getAttributes();
        // dimAmount takes effect only with FLAG_DIM_BEHIND set.
        lp.flags |= WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        lp.dimAmount = INACTIVE_SCREEN_DIM_LEVEL;
        dlg.getWindow().setAttributes(lp);

        dlg.show();
    }

    // Find the offer with the given id, or null if there is none.
    private Offer findOfferById(final String offerId) {
        // Linear scan in which the first match wins on duplicate ids; m_offers and each offer id
        // must be non-null here.
        Offer offer = null;
        for (Offer offerTemp : m_offers)  {
            if (offerTemp.getId().equals(offerId)) {
                offer = offerTemp;
                break;
            }
        }
        return offer;
    }

    @Override
    public void onOffersUpdated() {
        // Does not reload now: marks a reload for the next onResume, drops the token and asks for
        // a redraw, which postInvalidate allows from any thread.
        m_reloadNeeded = true;
        m_httpRequestToken = null;
        m_webView.postInvalidate();
    }

    private class CustomWebViewClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            boolean handled = false;
            // handle our custom show-offer scheme
            if (url.startsWith(CUSTOM_SCHEME_SHOW_OFFER)) {
                // get the offer id
                final String uniqueId = url.substring(CUSTOM_SCHEME_SHOW_OFFER.length());
                // go get the appropriate offer by its id from the saved offers.
                final Offer offer = findOfferById(uniqueId);
                if (null != offer) {
                    logOfferClick(offer, Schema.ClickedOn.ITEM);
                    m_appEngine.showDealDetails(offer, false);
                }
                handled = true;
            }

            return handled;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            // Redraws the view as each page starts loading.
            m_webView.postInvalidate();
        }
    }

    /**
     * Exposed to the page as jsOfferListener; the page calls it off the UI thread, so UI work is
     * posted with runOnUiThread.
     */
    private class JsOfferListener {
        @SuppressWarnings("unused")
        public void onItemClicked(String offerId, int scrollY, int x, int y, int width, int height) {
            final Offer offer = findOfferById(offerId);
            // An id no longer in the list, e.g. after the list was replaced, opens nothing.
            if (null == offer) {
                return;
            }
            // The tap geometry is stored before the popup is posted to the UI thread.
            m_animHelper = new AnimationHelper(scrollY, x, y, width, height);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showOfferPopup(offer);
                }
            });
        }

        @SuppressWarnings("unused")
        public void onLoadingFinished() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The page reports it has finished loading, which closes the progress dialog
                    // opened by busy.
                    dismissProgressDialog();
                }
            });
        }
    }

    /**
     * Exposed to the page as jsRegionInfo so it can show the engine's current region name.
     */
    private class JsRegionInfo {
        @SuppressWarnings("unused")
        public String getCurrentRegionName() {
            return m_appEngine.getCurrentRegionName();
        }
    }

    @Override
    public Schema.Page getLogPage() {
        // Page under which every log entry of this screen is recorded.
        return Schema.Page.DEALLIST;
    }
}
