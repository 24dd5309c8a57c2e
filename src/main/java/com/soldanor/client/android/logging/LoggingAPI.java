package com.soldanor.client.android.logging;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.soldanor.client.android.objectstore.CacheValueTransformer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Persistent queue of log entries in the "clientlogs" database. All work runs on one background
 * thread in the order it was queued, so callers never wait for the database. open and close count
 * the components using the queue; the database stays open while any does.
 */
public abstract class LoggingAPI<T extends LoggingEntry> {

	private static final String CLASS_TAG = LoggingAPI.class.getSimpleName();
	private static final String DB_NAME = "clientlogs";
	private static final String TABLE_NAME = "log_entries";
	private static final String COLUMN_SEQ = "seq";
	private static final String COLUMN_DATA = "data";
	/** autoincrement: a sequence number is never reused, even after its entry is removed. */
	private static final String DB_CREATE_TABLE = "create table if not exists " + TABLE_NAME
			+ " (" + COLUMN_SEQ + " integer primary key autoincrement, " + COLUMN_DATA + " blob)";
	private static final String SEQ_WHERE = COLUMN_SEQ + "=?";

	private final ExecutorService m_worker = Executors.newSingleThreadExecutor();
	private int m_useCount;
	/** Only touched on the worker thread. */
	private SQLiteDatabase m_db;

	/**
	 * Number of queued entries that should trigger sending them; 0 leaves flushing to the caller.
	 */
	public abstract int getFlushThreshold();

	public abstract CacheValueTransformer<T> getTransformer();

	public synchronized void open() {
		m_useCount++;
	}

	public synchronized void close() {
		if (m_useCount > 0 && --m_useCount == 0) {
			m_worker.execute(new Runnable() {
				@Override
				public void run() {
					closeIfUnused();
				}
			});
		}
	}

	/**
	 * Stores the entry after those queued before it. Its timestamp is set now when missing; its
	 * sequence number is the one it is stored under.
	 * 
	 * @return true when the entry was accepted
	 */
	public boolean queueLogEntry(Context ctx, final T entry) {
		if (entry == null) {
			return false;
		}
		if (entry.getTimestampMS() == 0) {
			entry.setTimestamp(System.currentTimeMillis());
		}
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		try {
			getTransformer().serialize(entry, baos);
		} catch (IOException e) {
			Log.e(CLASS_TAG, "queueLogEntry: serialize failed", e);
			return false;
		}
		final byte[] data = baos.toByteArray();
		post(ctx, new Runnable() {
			@Override
			public void run() {
				ContentValues values = new ContentValues();
				values.put(COLUMN_DATA, data);
				entry.setSeqNum(m_db.insertOrThrow(TABLE_NAME, null, values));
			}
		});
		return true;
	}

	/**
	 * Hands the oldest entries, at most max, to the callback once, on the worker thread. Entries
	 * that cannot be read back are dropped.
	 */
	public void queueCollectLogEntries(Context ctx, final CollectLogEntriesCallback<T> cb, final int max) {
		post(ctx, new Runnable() {
			@Override
			public void run() {
				List<T> entries = new ArrayList<T>();
				List<Long> bad = new ArrayList<Long>();
				CacheValueTransformer<T> transformer = getTransformer();
				try {
					Cursor cursor = m_db.query(TABLE_NAME, new String[] { COLUMN_SEQ, COLUMN_DATA },
							null, null, null, null, COLUMN_SEQ, String.valueOf(max));
					try {
						while (cursor.moveToNext()) {
							T entry = null;
							try {
								entry = transformer.deserialize(new ByteArrayInputStream(cursor.getBlob(1)));
							} catch (IOException e) {
								Log.w(CLASS_TAG, "Dropping unreadable log entry", e);
							}
							if (entry == null) {
								bad.add(cursor.getLong(0));
							} else {
								entry.setSeqNum(cursor.getLong(0));
								entries.add(entry);
							}
						}
					} finally {
						cursor.close();
					}
					delete(bad);
				} finally {
					// The callback comes exactly once, even when reading failed.
					try {
						cb.collectedLogEntries(entries);
					} catch (RuntimeException e) {
						Log.e(CLASS_TAG, "collectedLogEntries failed", e);
					}
				}
			}
		});
	}

	/**
	 * Deletes the given entries, matched by sequence number.
	 */
	public void queueRemoveLogEntries(Context ctx, List<T> entries) {
		if (entries == null || entries.isEmpty()) {
			return;
		}
		final List<Long> seqNums = new ArrayList<Long>();
		for (T entry : entries) {
			seqNums.add(entry.getSeqNum());
		}
		post(ctx, new Runnable() {
			@Override
			public void run() {
				delete(seqNums);
			}
		});
	}

	private synchronized boolean isUnused() {
		return m_useCount == 0;
	}

	/**
	 * Runs the work on the worker thread with the database open, and closes it afterwards when no
	 * one uses the queue.
	 */
	private void post(Context ctx, final Runnable work) {
		final Context appCtx = ctx.getApplicationContext();
		m_worker.execute(new Runnable() {
			@Override
			public void run() {
				try {
					if (m_db == null) {
						m_db = appCtx.openOrCreateDatabase(DB_NAME, Context.MODE_PRIVATE, null);
						m_db.execSQL(DB_CREATE_TABLE);
					}
					work.run();
				} catch (RuntimeException e) {
					Log.e(CLASS_TAG, "Log task failed", e);
				}
				closeIfUnused();
			}
		});
	}

	private void closeIfUnused() {
		if (m_db != null && isUnused()) {
			m_db.close();
			m_db = null;
		}
	}

	private void delete(List<Long> seqNums) {
		m_db.beginTransaction();
		try {
			for (Long seqNum : seqNums) {
				m_db.delete(TABLE_NAME, SEQ_WHERE, new String[] { String.valueOf(seqNum) });
			}
			m_db.setTransactionSuccessful();
		} finally {
			m_db.endTransaction();
		}
	}
}
