/*
 * Queues three click log entries through a LoggingAPI and checks three things: collecting returns
 * them oldest first, it stops at the requested count, and removed entries no longer come back.
 * Requests are queued against the application context and answered through a callback, so results
 * are handed back to the test through a blocking queue.
 */
package com.soldanor.client.android.logging;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;

import com.soldanor.client.android.objectstore.CacheValueTransformer;
import com.soldanor.client.android.offers.logging.LogEntry;
import com.soldanor.client.android.offers.logging.LogEntryHelper;
import com.soldanor.client.android.offers.logging.LogEntryTransformer;
import com.soldanor.client.android.offers.logging.Schema;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LoggingAPITest {

	private final Context m_ctx = RuntimeEnvironment.getApplication();

	// Declared as the app declares its client log API.
	private final LoggingAPI<LogEntry> m_api = new LoggingAPI<LogEntry>() {
		@Override
		public int getFlushThreshold() {
			return 0;
		}

		@Override
		public CacheValueTransformer<LogEntry> getTransformer() {
			return new LogEntryTransformer();
		}
	};

	/**
	 * The callback may run on another thread, so its list passes through a blocking queue; poll
	 * returns null after 10 seconds if the callback never fires.
	 */
	private List<LogEntry> collect(int max) throws InterruptedException {
		final LinkedBlockingQueue<List<LogEntry>> result = new LinkedBlockingQueue<List<LogEntry>>();
		m_api.queueCollectLogEntries(m_ctx, new CollectLogEntriesCallback<LogEntry>() {
			@Override
			public void collectedLogEntries(List<LogEntry> logEntries) {
				result.add(logEntries);
			}
		}, max);
		return result.poll(10, TimeUnit.SECONDS);
	}

	private static List<Object> pages(List<LogEntry> entries) {
		List<Object> pages = new ArrayList<Object>();
		for (LogEntry entry : entries) {
			// Each stored entry must carry a positive timestamp as well as its page field.
			assertTrue(entry.getTimestampMS() > 0);
			pages.add(entry.getEventFields().get(Schema.Field.PAGE.toString()));
		}
		return pages;
	}

	@Test
	public void collectsOldestFirstAtMostMaxUntilRemoved() throws InterruptedException {
		for (Schema.Page page : new Schema.Page[] { Schema.Page.STARTUP, Schema.Page.DEALLIST, Schema.Page.DETAIL }) {
			assertTrue(m_api.queueLogEntry(m_ctx, LogEntryHelper.createClickedOn(page, Schema.ClickedOn.ITEM, null)));
		}

		List<LogEntry> first = collect(2);
		assertEquals(List.of("STARTUP", "DEALLIST"), pages(first));
		// Sequence numbers rise in queue order, matching the oldest-first result.
		assertTrue(first.get(0).getSeqNum() < first.get(1).getSeqNum());

		// The removal is itself queued and the next collect already sees it, so the test relies on
		// queued requests running in order; with max 200, only DETAIL is left.
		m_api.queueRemoveLogEntries(m_ctx, first);
		assertEquals(List.of("DETAIL"), pages(collect(200)));
	}
}
