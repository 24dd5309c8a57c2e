/*
 * An activity group that hosts the offer pages: two tabs, today's deals and the wallet, plus deal
 * details and purchase complete pages. Each page runs as a child activity through the
 * LocalActivityManager, and its window is shown as the only child of a ViewAnimator. Focus on a
 * tab button marks which tab is current. m_lastActivity holds one step of back history for the
 * non-tab pages. Back key handling is routed through dispatchKeyEvent to onBackPressed. Tab and
 * back clicks are logged against the page being left.
 */
package com.soldanor.client.android.offers;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Pair;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ViewAnimator;

import com.google.inject.Inject;
import com.soldanor.client.android.offers.logging.LogEntryHelper;
import com.soldanor.client.android.offers.logging.Schema;
import com.soldanor.offers.model.Offer;

import java.util.List;

import roboguice.inject.InjectExtra;
import roboguice.inject.InjectView;

public class OffersTabActivityGroup extends BaseActivityGroup implements View.OnTouchListener, AnimatableViewSupported {
			
	/**
	 * Intent extra holding the id of the first page to show; onCreate compares it with
	 * WALLET_ACTIVITY_ID.
	 */
	public static final String EXTRA_KEY_SHOW_ACTIVITY_ID = "activityId";
	
	private static final String CLASS_TAG = OffersTabActivityGroup.class.getSimpleName();
	
	/**
	 * Page ids are simple class names. switchActivity uses them as child activity ids and compares
	 * them with the two tab ids to decide history and tab focus.
	 */
	public static final String TODAYS_DEALS_ACTIVITY_ID = TodaysDealsActivity.class.getSimpleName();
	public static final String WALLET_ACTIVITY_ID = WalletActivity.class.getSimpleName();
	private static final String DEAL_DETAILS_ACTIVITY_ID = DealDetailsActivity.class.getSimpleName();
	public static final String PURCHASE_COMPLETE_ACTIVITY_ID = PurchaseCompleteActivity.class.getSimpleName();
	
	// ///////////////////////////////////////////////////////////////////////
	// Data Members
	// ///////////////////////////////////////////////////////////////////////
	
	@Inject private AppEngine m_appEngine;
	
	@InjectExtra(EXTRA_KEY_SHOW_ACTIVITY_ID) private String m_startupActivityClassName;
	@InjectView(R.id.main_viewflipper) private ViewAnimator m_viewflipper;

	@InjectView(R.id.todays_deals_tab) private ImageButton m_todaysDealsButton;
	@InjectView(R.id.wallet_tab) private ImageButton m_walletButton;

	/**
	 * Set when a back key goes down. The matching release runs onBackPressed only while this is
	 * still set.
	 */
	private boolean m_backKeyDown = false;

	/**
	 * One step of back history: the page id and intent to return to from a non-tab page. It is
	 * null when there is nowhere to go back to inside the group.
	 */
	private Pair<String, Intent> m_lastActivity;
	private Intent m_todaysDealsIntent;
	private Intent m_walletIntent;

	// ///////////////////////////////////////////////////////////////////////
	// Activity Overrides
	// ///////////////////////////////////////////////////////////////////////
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		// Registered with the application before the first page starts.
		m_appEngine.setMainActivityGroup(this);
		
		setContentView(R.layout.main);
		
    	// Set up the tab touch listener for both buttons
		View v = findViewById(R.id.todays_deals_tab);
		v.setOnTouchListener(this);
		v = findViewById(R.id.wallet_tab);
		v.setOnTouchListener(this);

		m_todaysDealsIntent = new Intent(getApplicationContext(), TodaysDealsActivity.class);
		m_todaysDealsIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

		m_walletIntent = new Intent(getApplicationContext(), WalletActivity.class);
		m_walletIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		
		// The extra names the first page, which is started with that page's intent.
		switchActivity(m_startupActivityClassName,
				WALLET_ACTIVITY_ID.equals(m_startupActivityClassName) ? m_walletIntent : m_todaysDealsIntent);
		// A pending activity recorded in the application is finished once this group has shown its
		// first page. The record is then cleared so it is not finished twice.
		if(m_appEngine.getActivityToFinish() != null) {
			m_appEngine.getActivityToFinish().finish();
			m_appEngine.setActivityToFinish(null);
		}
	}
	
	@Override
	public boolean onPrepareOptionsMenu(Menu menu)
	{
		menu.clear();
		// The menu is rebuilt each time it is shown from the current child page, so each page
		// supplies its own items.
		return getCurrentActivity().onPrepareOptionsMenu(menu);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		return getCurrentActivity().onOptionsItemSelected(item);
	}
	
	public boolean onTouch(View view, MotionEvent event) {
		if(event.getAction() == MotionEvent.ACTION_UP) {
			switch (view.getId()) {
			case R.id.todays_deals_tab:
				// The click is logged before switching, so getCurrentPage still names the page the
				// user was on.
				queueLogEntry(
						LogEntryHelper.createClickedOn(getCurrentPage(), Schema.ClickedOn.TODAYSDEALSTAB, null, getRequestId()));
				// ignore the click if the user has touched the tab that's currently showing
				if(!m_todaysDealsButton.hasFocus()) {
					switchActivity(TODAYS_DEALS_ACTIVITY_ID, m_todaysDealsIntent);
				}		
				break;
			case R.id.wallet_tab:
				queueLogEntry(
						LogEntryHelper.createClickedOn(getCurrentPage(), Schema.ClickedOn.MYDEALSTAB, null, getRequestId()));
				// ignore the click if the user has touched the tab that's currently showing
				if(!m_walletButton.hasFocus()) {
					switchActivity(WALLET_ACTIVITY_ID, m_walletIntent);
				}
				break;
			}
		}
		// Returning false leaves the touch to the button's own handling as well.
		return false;
	}

	@Override
	public void onBackPressed() {
		queueLogEntry(
				LogEntryHelper.createClickedOn(getCurrentPage(), Schema.ClickedOn.BACK, null, getRequestId()));
		// For example, after today's deals, then details, then purchase complete, the saved entry
		// is today's deals. Back returns there and the history is cleared.
		if (m_lastActivity != null) {
			switchActivity(m_lastActivity.first, m_lastActivity.second);
			m_lastActivity = null;
		} else {
			// With no saved history, back from the wallet goes to today's deals. Back from any
			// other page sends the whole task to the background instead of finishing it.
			if (getCurrentActivity() instanceof WalletActivity) {
				// if currently showing wallet, send user to todays deals
				showTodaysDeals();
			} else {
				// otherwise move the task to back
				moveTaskToBack(true);
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		boolean handled = false;
		
		switch (keyCode)
		{
			case KeyEvent.KEYCODE_BACK:
			{
				// Only the first down of a held back key runs onBackPressed; auto-repeats go to
				// the default handling.
				if(event.getRepeatCount() == 0) {
					onBackPressed();
					handled = true;
				} else {
					handled = super.onKeyDown(keyCode, event);
				}	
				break;
			}
			
			default:
			{
				handled = super.onKeyDown(keyCode, event);
				break;
			}
		}

		return handled;
	}
	
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Back is handled on release. The down is consumed and remembered, and the up runs
		// onBackPressed only if its down was seen here. Any other key clears the flag, so a back
		// release that follows it does nothing.
		if(event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			if(event.getAction() == KeyEvent.ACTION_DOWN) {
				m_backKeyDown = true;
				return true;
			} else if(m_backKeyDown && event.getAction() == KeyEvent.ACTION_UP) {
				m_backKeyDown = false;
				onBackPressed();
				return true;
			}
		} else {
			m_backKeyDown = false;
		}
		
		return super.dispatchKeyEvent(event);
	}
	
	// ///////////////////////////////////////////////////////////////////////
	// Navigation
	// ///////////////////////////////////////////////////////////////////////
	
	/**
	 * Switch to a new activity by setting the id and intent, starting the activity and getting 
	 * it's top level View, clearing out the view flipped by this activity group, and inserting the 
	 * view from the new activity into the flipper.  Also take care of updating any tab highlight.
	 */
	private void switchActivity(String activityId, Intent intent) {
		// save off any activity we're leaving (so back can take us back later)
		if(m_lastActivity == null && !activityId.equals(TODAYS_DEALS_ACTIVITY_ID) && !activityId.equals(WALLET_ACTIVITY_ID)) {
			// The page being left is saved only when going to a non-tab page with no history yet.
			// This is why a chain of detail pages keeps the first page it started from.
			String currentId = getLocalActivityManager().getCurrentId();
			Activity currentActivity = getLocalActivityManager().getCurrentActivity();
			if(currentId != null && currentActivity != null) {
				Intent currentIntent = currentActivity.getIntent();				
				m_lastActivity = new Pair<String, Intent>(currentId, currentIntent);
			}
		} else if(activityId.equals(TODAYS_DEALS_ACTIVITY_ID) || activityId.equals(WALLET_ACTIVITY_ID)) {
			// clear previous activity if the user changed tabs
			m_lastActivity = null;
		}
		
		// Starts or resumes the child activity under this id, and its decor view replaces whatever
		// the flipper showed. If no window comes back, the screen stays as it was.
		Window w = getLocalActivityManager().startActivity(activityId, intent);
		if(w != null) {
			View v = w.getDecorView();
			m_viewflipper.removeAllViews();
			m_viewflipper.addView(v);
			m_viewflipper.setDisplayedChild(0);
						
			// Focus marks the current tab, and onTouch ignores a tap on the tab that has focus.
			if(activityId.equals(TODAYS_DEALS_ACTIVITY_ID)) {
                m_todaysDealsButton.setFocusableInTouchMode(true);
	            m_todaysDealsButton.requestFocus();
			} else if(activityId.equals(WALLET_ACTIVITY_ID)) {
                m_walletButton.setFocusableInTouchMode(true);
	            m_walletButton.requestFocus();
			}
		}
	}
	
	/*
	 * (non-Javadoc)
	 * @see com.soldanor.client.android.offers.AnimatableViewSupported#getAnimatableView()
	 */
	public AnimatableView getAnimatableView() {
		return (AnimatableView)findViewById(R.id.contentView);
	}
	
	public void showDealDetails(Offer offer, boolean inWallet) { 
		// Both tabs lose focus while this page shows, so a tap on either tab afterwards switches
		// pages instead of being ignored.
		m_todaysDealsButton.setFocusableInTouchMode(false);
		m_todaysDealsButton.clearFocus();
		m_walletButton.setFocusableInTouchMode(false);
		m_walletButton.clearFocus();		
		Intent intent = DealDetailsActivity.getStartActivityIntent(getApplicationContext(), offer, inWallet);
		switchActivity(DEAL_DETAILS_ACTIVITY_ID, intent);
	}
	
	public void showPurchaseComplete(Offer offer) { 
		// Tab focus is cleared for the same reason as in showDealDetails.
		m_todaysDealsButton.setFocusableInTouchMode(false);
		m_todaysDealsButton.clearFocus();
		m_walletButton.setFocusableInTouchMode(false);
		m_walletButton.clearFocus();	
		Intent intent = PurchaseCompleteActivity.getStartActivityIntent(getApplicationContext(), offer);	
		switchActivity(PURCHASE_COMPLETE_ACTIVITY_ID, intent);
	}
	
	public void showTodaysDeals() {
		switchActivity(TODAYS_DEALS_ACTIVITY_ID, m_todaysDealsIntent);
	}
	
	public void showWallet() {
		switchActivity(WALLET_ACTIVITY_ID, m_walletIntent);
	}
	
	/**
	 * Returns to the saved page if there is one, otherwise to today's deals.
	 */
	public void gotoMostRecentTab() {
		if (m_lastActivity != null) {
			switchActivity(m_lastActivity.first, m_lastActivity.second);
			m_lastActivity = null;
		} else {
			showTodaysDeals();
		}
	}
	
	private Schema.Page getCurrentPage() {
		Schema.Page logPage = null;
		Activity currentActivity = getLocalActivityManager().getCurrentActivity();
		// Pages that are not BaseActivity have no log page, so null is logged for them.
		if (currentActivity instanceof BaseActivity) {
			BaseActivity ba = (BaseActivity)currentActivity;
			logPage = ba.getLogPage();
		}
		return logPage;
	}

	private String getRequestId() {
		String res = null;
		if(m_appEngine == null) {
			return res;
		}
		List<Offer> offers = m_appEngine.getCurrentOffers();
		if (offers != null && !offers.isEmpty()) {
			// The request id comes from the first of the current offers. With no offers, the
			// logged id is null.
			Offer offer = offers.get(0);
			res = MiscUtil.getRequestId(offer);
		}
		return res;
	}
}
