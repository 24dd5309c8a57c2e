/*
 * Checks that a logged click reaches the replacement server's event API through LogFlushingService
 * and then leaves the local log. logClick declines the terms, a click the screen logs, and returns
 * the flushing intent. flush runs one start command and polls until the service stops itself with
 * that start id. stored reads back the entries the client log API still keeps. Together they show
 * that a successful flush sends one DECLINE event for the TERMS page and empties the log, and that
 * a flush with the server down keeps the entry for the next flush.
 */
package com.soldanor.client.android.offers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.soldanor.client.android.offers.logging.LogEntry;
import com.soldanor.services.event.Event;
import com.soldanor.services.event.api.EventBufConverter;
import com.soldanor.services.event.proto.EventsProtocolBuffers.EventBuffer;
import com.soldanor.stubs.server.OffersServer;

import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ServiceController;

@RunWith(RobolectricTestRunner.class)
public class EventLogTest {

    private OffersServer m_server;
    private AppEngine m_app;

    @Before
    public void setUp() {
        m_server = AppTestSupport.setUpHost();
        m_app = AppTestSupport.app();
    }

    @After
    public void tearDown() throws InterruptedException {
        AppTestSupport.closeDialogs();
    }

    /** Declines the terms on the terms screen, a click the screen logs; returns the flush the app started. */
    private Intent logClick() throws Exception {
        m_app.showAccountTerms();
        AccountTermsActivity terms = AppTestSupport.start(AppTestSupport.nextStarted());
        terms.findViewById(R.id.declineButton).performClick();
        // Consumes the queued service intent, so a second read would return null.
        return Shadows.shadowOf(m_app).getNextStartedService();
    }

    /** Runs one start of the flushing service and waits until it stops itself. */
    private static void flush(ServiceController<LogFlushingService> service, int startId) throws Exception {
        service.startCommand(0, startId);
        // Polls for up to about ten seconds because the flush finishes off the test thread; the
        // assert after the loop fails if the service never stopped with this start id.
        for (int i = 0; i < 100 && Shadows.shadowOf(service.get()).getStopSelfId() != startId; i++) {
            Thread.sleep(100);
        }
        assertEquals(startId, Shadows.shadowOf(service.get()).getStopSelfId());
    }

    private List<LogEntry> stored() throws Exception {
        CompletableFuture<List<LogEntry>> entries = new CompletableFuture<List<LogEntry>>();
        // The collection answers through a callback, so the future carries the list to the test
        // thread, and get fails if no answer arrives within ten seconds.
        m_app.getClientLogAPI().queueCollectLogEntries(m_app, entries::complete, 200);
        return entries.get(10, TimeUnit.SECONDS);
    }

    private void assertReceivedDecline() throws Exception {
        List<EventBuffer> events = m_server.getEvents();
        // Exactly one event must arrive, so the retry after a failed flush must send the kept
        // entry only once.
        assertEquals(1, events.size());
        Event event = EventBufConverter.fromEventBuffer(events.get(0), new HashMap<String, Object>());
        assertEquals("offers-client", event.getType());
        assertEquals("TERMS", event.getField("page"));
        assertEquals("DECLINE", event.getField("clickedon"));
    }

    @Test
    public void loggedClickIsSentToEventApiAndRemoved() throws Exception {
        Intent flushing = logClick();
        assertEquals(LogFlushingService.class.getName(), flushing.getComponent().getClassName());

        flush(Robolectric.buildService(LogFlushingService.class, flushing).create(), 1);
        assertReceivedDecline();
        assertTrue(stored().isEmpty());
    }

    @Test
    public void entriesStayWhileServerIsDownAndGoOnNextFlush() throws Exception {
        // Stopping the server before the click makes the first flush fail while the entry is still
        // logged.
        m_server.stop();
        ServiceController<LogFlushingService> service =
                Robolectric.buildService(LogFlushingService.class, logClick()).create();
        try {
            flush(service, 1);
            assertEquals(1, stored().size());
        } finally {
            // Restarted in finally so that a failed check here cannot leave the server down for
            // the rest of the test.
            m_server.start();
        }
        // A second start id on the same service instance sends the kept entry now that the server
        // is back.
        flush(service, 2);
        assertReceivedDecline();
        assertTrue(stored().isEmpty());
    }
}
