package com.soldanor.client.android.logging;

import java.util.List;

/**
 * Receives the entries LoggingAPI.queueCollectLogEntries collected, on the logging worker thread.
 */
public interface CollectLogEntriesCallback<T extends LoggingEntry> {

	/**
	 * @param logEntries oldest first; empty when none are queued
	 */
	public void collectedLogEntries(List<T> logEntries);
}
