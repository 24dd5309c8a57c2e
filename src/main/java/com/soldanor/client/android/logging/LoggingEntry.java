package com.soldanor.client.android.logging;

/**
 * An entry that LoggingAPI can queue. LoggingAPI sets the sequence number and, when it is
 * missing, the timestamp.
 */
public interface LoggingEntry {

	public void setSeqNum(long seqNum);

	public void setTimestamp(long timestampMS);

	public long getSeqNum();

	public long getTimestampMS();
}
