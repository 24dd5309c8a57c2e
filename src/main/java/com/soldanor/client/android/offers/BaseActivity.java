/*
 * Shared base for the app's activities, tying the client log API and the engine's activity count
 * to the visible lifecycle. onStart opens the log and increments the count; onStop closes and
 * decrements them in the reverse order. It also logs offer clicks and completed back presses
 * against the page each subclass names through getLogPage.
 */
package com.soldanor.client.android.offers;

import android.view.KeyEvent;

import com.google.inject.Inject;
import com.soldanor.client.android.logging.LoggingAPI;
import com.soldanor.client.android.offers.logging.LogEntry;
import com.soldanor.client.android.offers.logging.LogEntryHelper;
import com.soldanor.client.android.offers.logging.Schema;
import com.soldanor.offers.model.Offer;
import com.soldanor.offers.model.RequestState;

import java.util.List;

import roboguice.activity.RoboActivity;

public abstract class BaseActivity extends RoboActivity {
	
	@Inject protected AppEngine m_appEngine;
	private boolean m_backKeyDown;
    
    protected LoggingAPI<LogEntry> getClientLogAPI() {
    	return ((AppEngine)getApplication()).getClientLogAPI();
    }
    
    protected boolean queueLogEntry(LogEntry logEntry) {
    	return ((AppEngine)getApplication()).queueLogEntry(logEntry);
    }
    
    /**
     * A null offer logs nothing. An offer without request state is still logged, with a null
     * request id.
     */
    protected void logOfferClick(Offer offer, Schema.ClickedOn clickedOn) {
    	if (offer != null) {
    		String requestId = null;
    		RequestState rs = offer.getRequestState();
    		if (rs != null) {
    			requestId = rs.getRequestId();
    		}
    		String location = ((AppEngine)getApplication()).getLastKnownLocation();
    		queueLogEntry(LogEntryHelper.createOfferClick(
    				offer.getId(), getLogPage(), clickedOn, requestId, location));
    	}    	
    }
    
    @Override
    protected void onStop() {
        getClientLogAPI().close();
        m_appEngine.decrementActivityCount();
        super.onStop();
    }
    
    @Override
    protected void onStart() {
        super.onStart();
        getClientLogAPI().open();
        m_appEngine.incrementActivityCount();
    }

    public abstract Schema.Page getLogPage();
    
    /**
     * A back press is logged only on the UP that follows a back DOWN with no other key between
     * them, so a stray UP is not counted. The event is always passed on, so normal back handling
     * still runs.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                m_backKeyDown = true;
            } else if (m_backKeyDown && event.getAction() == KeyEvent.ACTION_UP) {
                m_backKeyDown = false;
                queueLogEntry(LogEntryHelper.createClickedOn(getLogPage(), Schema.ClickedOn.BACK, null, getRequestId()));
            }
        } else {
            // Any other key resets the flag, which stops a later back UP from being logged without
            // its DOWN.
            m_backKeyDown = false;
        }

        return super.dispatchKeyEvent(event);
    }

    /**
     * Taken from the first current offer only. It is null when injection has not filled the engine
     * field or when there are no current offers.
     */
    protected String getRequestId() {
        String requestId;

        if (m_appEngine == null) {
            requestId = null;
        } else {
            List<Offer> offers = m_appEngine.getCurrentOffers();

            if ((offers == null) || offers.isEmpty()) {
                requestId = null;
            } else {
                requestId = MiscUtil.getRequestId(offers.get(0));
            }
        }

        return requestId;
    }
}
