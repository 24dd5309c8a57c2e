/*
 * Gives activity groups the same client log access as BaseActivity, opening the log in onStart
 * after the superclass call and closing it in onStop before it, without the activity counting.
 */
package com.soldanor.client.android.offers;

import com.soldanor.client.android.logging.LoggingAPI;
import com.soldanor.client.android.offers.logging.LogEntry;

import roboguice.activity.RoboActivityGroup;

public class BaseActivityGroup extends RoboActivityGroup {
    
    protected LoggingAPI<LogEntry> getClientLogAPI() {
        return ((AppEngine)getApplication()).getClientLogAPI();
    }
    
    protected boolean queueLogEntry(LogEntry logEntry) {
        return ((AppEngine)getApplication()).queueLogEntry(logEntry);
    }
    
    @Override
    protected void onStop() {
        getClientLogAPI().close();
        super.onStop();
    }
    
    @Override
    protected void onStart() {
        super.onStart();
        getClientLogAPI().open();
    }

}
