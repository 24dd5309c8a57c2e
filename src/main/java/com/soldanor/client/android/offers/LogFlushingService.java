/*
 * An Android service that sends stored log entries to the event service and deletes them once the
 * server acknowledges them. onCreate opens the client log store and onDestroy closes it. Each
 * start request runs flushLogs, which asks the store asynchronously for up to 200 entries.
 * LogFlushingCallback packs those entries into an EventsBuffer protobuf and POSTs it with the
 * event API credentials. MyEventsBufferCb then queues removal of exactly those entries on success.
 * Every branch that ends a request calls stopSelf with that request's start id.
 */
package com.soldanor.client.android.offers;

import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.IBinder;
import android.util.Log;

import com.soldanor.client.android.httpmanager.HttpRequestManager;
import com.soldanor.client.android.httpmanager.HttpRequestToken;
import com.soldanor.client.android.logging.CollectLogEntriesCallback;
import com.soldanor.client.android.offers.logging.EventsBufferCallback;
import com.soldanor.client.android.offers.logging.EventsBufferRspHndlr;
import com.soldanor.client.android.offers.logging.LogEntry;
import com.soldanor.client.android.offers.logging.LogEntryHelper;
import com.soldanor.services.event.proto.EventsProtocolBuffers;

import java.util.HashMap;
import java.util.List;

/**
 * Listens for message requests corresponding to log flushing requests.  Reads up to a fixed 
 * maximum number of unflushed logs and sends them to the event service.  Upon receiving an ack from 
 * the event service, this service removes the block of logs that was sent.
 *
 */
public class LogFlushingService extends Service
{
    private static final String CLASS_TAG = LogFlushingService.class.getSimpleName();
    /**
     * Read once when the class loads, so changing this tag's log level later does not turn the
     * debug lines on.
     */
    private static final boolean D = Log.isLoggable(CLASS_TAG, Log.DEBUG);
    /**
     * Upper bound passed to queueCollectLogEntries, so one post carries at most 200 entries. A
     * larger backlog needs further flush requests.
     */
    private static final int MAX_LOG_ENTRIES_PER_REQUEST = 200;
    
    // ///////////////////////////////////////////////////////////////////////////////////////////
    // Data Members
    // ///////////////////////////////////////////////////////////////////////////////////////////
    
    private AppEngine m_appEngine;
    private final AppSettings m_appSettings = AppSettings.getInstance();
    
    // ///////////////////////////////////////////////////////////////////////////////////////////
    // Nested Classes
    // ///////////////////////////////////////////////////////////////////////////////////////////
    
    private final class LogFlushingCallback implements CollectLogEntriesCallback<LogEntry> 
    {
        /**
         * The start id of the request this callback serves. Every exit path passes it to stopSelf.
         */
        private final int m_startId;
        
        public LogFlushingCallback(int startId) 
        {
            m_startId = startId;
        }
        
        @Override
        public void collectedLogEntries(List<LogEntry> logEntries) 
        {
            if (D) {
                Log.d(CLASS_TAG, "collectedLogEntries callback");
            }

            // An empty collection means there is nothing to send, so the request ends without a
            // network call.
            if (logEntries == null || logEntries.isEmpty()) {
                stopSelf(m_startId);
            }
            else
            {
                // The URL is read at collection time, so the post uses the URL current then, not
                // the one checked in flushLogs.
                final Uri eventApiUri = m_appSettings.getEventApiUrl();
    
                if(eventApiUri == null)
                    stopSelf(m_startId);
                else
                {
                    String eventApiUrl = eventApiUri.toString();
                    String userId = m_appSettings.getAnonymousUserId();
                    // For example, package "a.b" with version "7" gives the app id "a.b-7".
                    String appId = m_appEngine.getPackageName() + "-" + m_appEngine.getVersion();
                    EventsProtocolBuffers.EventsBuffer eventsBuffer = 
                        LogEntryHelper.createEventsBuffer(userId, m_appSettings.getUserAgent(), appId, logEntries);

                    if (eventsBuffer != null)
                    {        
                        HashMap<String, String> headers = new HashMap<String, String>();
                        headers.put("Content-Type", "application/x-protobuf");
                        byte[] data = eventsBuffer.toByteArray();
                        // The collected list is handed to the response callback, so only these
                        // entries are removed on ack, not entries logged since.
                        EventsBufferCallback eventBuffersCallback = new MyEventsBufferCb(logEntries, m_startId);
                        EventsBufferRspHndlr hndlr = new EventsBufferRspHndlr(eventBuffersCallback, eventApiUrl);
                        HttpRequestToken token = HttpRequestManager.post(eventApiUrl, m_appSettings.getEventApiUsername(), 
                                m_appSettings.getEventApiPassword(), headers, data, hndlr, null);
                        
                        // A null token is treated as the post not being sent, so the service stops
                        // for this start id instead of waiting for a response.
                        if (token == null)
                            stopSelf(m_startId);
                        
                        if (D && (data != null) && (logEntries != null)) {
                            Log.d(CLASS_TAG, "events buffer size: " + data.length + " log count: " + logEntries.size());
                        }
                    }
                    else
                        stopSelf(m_startId);
                }
            }
        }
    }
    
    private class MyEventsBufferCb implements EventsBufferCallback
    {
        private final List<LogEntry> m_logEntries;
        private final int m_startId;
        
        MyEventsBufferCb(List<LogEntry> logEntries, int startId) {
            m_logEntries = logEntries;
            m_startId = startId;
        }
        
        @Override
        public void handleResponse() 
        {
            if ((m_logEntries == null) || m_logEntries.isEmpty())
                stopSelf(m_startId);
            else
            {
                // Removal is queued only after the server acknowledges. Entries from a failed post
                // stay stored and go out with a later flush.
                m_appEngine.getClientLogAPI().queueRemoveLogEntries(m_appEngine, m_logEntries);
                stopSelf(m_startId);
            }
        }
        
        @Override
        public void handleException(Exception e) {
            Log.e(CLASS_TAG, "Server did not ack events buffer", e);
            // On failure nothing is removed; the request just ends.
            stopSelf(m_startId);
        }
    }
    
    // ///////////////////////////////////////////////////////////////////////////////////////////
    // Service Overrides
    // ///////////////////////////////////////////////////////////////////////////////////////////

    @Override
    public void onCreate()
    {
        super.onCreate();
        
        m_appEngine = (AppEngine)getApplication();
        // The log store is opened once per service instance and closed in onDestroy, so it stays
        // open across overlapping start requests.
        m_appEngine.getClientLogAPI().open();
    }
    
    @Override
    public void onDestroy()
    {
        m_appEngine.getClientLogAPI().close();
        super.onDestroy();
    }
    
    @Override
    public IBinder onBind(Intent intent) 
    {
        return null;
    }
    
    @Override
    public void onStart(Intent intent, int startId)
    {
        // Each start request triggers its own flush. stopSelf with a given id stops the service
        // only if no later start has arrived, so the last pending request decides.
        flushLogs(startId);
    }
    
    // ///////////////////////////////////////////////////////////////////////////////////////////
    // Public API
    // ///////////////////////////////////////////////////////////////////////////////////////////
    
    /**
     * Collect a block of unflushed logs from the local database and send them on to the event service.
     */
    public void flushLogs(int startId)
    {
        if (D) {
            Log.d(CLASS_TAG, "+++flushLogs");
        }
        // Without an event URL nothing can be sent, so the request ends before any entries are
        // collected.
        if (m_appSettings.getEventApiUrl() == null) {
            stopSelf(startId);
        }
        else {
            CollectLogEntriesCallback<LogEntry> cb = new LogFlushingCallback(startId);
            m_appEngine.getClientLogAPI().queueCollectLogEntries(this, cb, MAX_LOG_ENTRIES_PER_REQUEST);
            if (D) {
                Log.d(CLASS_TAG, "---flushLogs");
            }
        }
    }  
}
