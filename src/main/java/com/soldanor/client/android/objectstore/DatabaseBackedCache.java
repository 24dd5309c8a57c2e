package com.soldanor.client.android.objectstore;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Key/value store kept in an SQLite database named after the cache, one row per key. Large values
 * go to files of the cache directory (a BLOB read is limited by the cursor window), others inline.
 * Use it between init and shutdown; these are counted, so several threads may bracket their calls
 * on the same instance.
 */
public class DatabaseBackedCache<K, V> extends StorageBackedCache<K, V> {

	private static final String CLASS_TAG = DatabaseBackedCache.class.getSimpleName();
	private static final String TABLE_NAME = "entries";
	private static final String COLUMN_KEY = "key";
	private static final String COLUMN_CREATED = "created";
	private static final String COLUMN_VALUE = "value";
	private static final String COLUMN_FILE = "file";
	private static final String DB_CREATE_TABLE = "create table if not exists " + TABLE_NAME
			+ " (" + COLUMN_KEY + " text primary key, " + COLUMN_CREATED + " integer not null, "
			+ COLUMN_VALUE + " blob, " + COLUMN_FILE + " text)";
	private static final String KEY_WHERE = COLUMN_KEY + "=?";

	private final long m_ttlMillis;
	/** False makes a durable store whose entries never expire. */
	private final boolean m_expiring;

	private SQLiteDatabase m_db;
	private File m_dir;
	private int m_initCount;

	/**
	 * Only keeps the arguments; nothing is opened before init.
	 * 
	 * @param ttlSeconds
	 *            age after which an entry is gone; 0 or less keeps entries
	 * @param expiring
	 *            whether the ttl applies
	 */
	public DatabaseBackedCache(CacheStorage storage, CacheValueTransformer<V> transformer,
			String name, long ttlSeconds, boolean expiring) {
		super(storage, transformer, name);
		m_ttlMillis = ttlSeconds * 1000;
		m_expiring = expiring;
	}

	public void init(Context ctx) {
		init(ctx, false);
	}

	/**
	 * Opens the store on the first of several nested calls.
	 * 
	 * @param purge
	 *            also drop expired entries and files no entry refers to
	 */
	public synchronized void init(Context ctx, boolean purge) {
		if (m_initCount++ == 0) {
			Context appCtx = ctx.getApplicationContext();
			m_dir = getDirectory(appCtx);
			m_db = appCtx.openOrCreateDatabase(m_name, Context.MODE_PRIVATE, null);
			m_db.execSQL(DB_CREATE_TABLE);
		}
		if (purge) {
			purge();
		}
	}

	/**
	 * Closes the store when it balances the first init.
	 */
	public synchronized void shutdown() {
		if (m_initCount > 0 && --m_initCount == 0) {
			m_db.close();
			m_db = null;
		}
	}

	/**
	 * @return the value, or null when it is absent, expired or cannot be read back (the entry is
	 *         then dropped)
	 */
	public synchronized V get(K key) {
		if (m_db == null) {
			return null;
		}
		String k = String.valueOf(key);
		V result = null;
		Cursor cursor = m_db.query(TABLE_NAME, new String[] { COLUMN_CREATED, COLUMN_VALUE,
				COLUMN_FILE }, KEY_WHERE, new String[] { k }, null, null, null);
		try {
			if (cursor.moveToFirst()) {
				if (isExpired(cursor.getLong(0))) {
					delete(k);
				} else {
					InputStream is = cursor.isNull(2) ? new ByteArrayInputStream(cursor.getBlob(1))
							: new BufferedInputStream(new FileInputStream(new File(m_dir, cursor.getString(2))));
					try {
						result = m_transformer.deserialize(is);
					} finally {
						is.close();
					}
				}
			}
		} catch (Exception e) {
			Log.w(CLASS_TAG, "Dropping unreadable entry " + k + " of " + m_name, e);
			result = null;
			delete(k);
		} finally {
			cursor.close();
		}
		return result;
	}

	/**
	 * Stores the value in place of any earlier one. A value that cannot be written leaves the
	 * earlier one in place.
	 */
	public synchronized void put(K key, V value) {
		if (m_db == null) {
			return;
		}
		String k = String.valueOf(key);
		String oldFile = getFileName(k);
		File file = null;
		ContentValues values = new ContentValues();
		values.put(COLUMN_KEY, k);
		values.put(COLUMN_CREATED, System.currentTimeMillis());
		try {
			if (m_transformer.isValueLarge(value)) {
				file = File.createTempFile("obj", ".obj", m_dir);
				OutputStream os = new BufferedOutputStream(new FileOutputStream(file));
				try {
					m_transformer.serialize(value, os);
				} finally {
					os.close();
				}
				values.put(COLUMN_FILE, file.getName());
			} else {
				ByteArrayOutputStream baos = new ByteArrayOutputStream(4096);
				m_transformer.serialize(value, baos);
				values.put(COLUMN_VALUE, baos.toByteArray());
			}
			m_db.replaceOrThrow(TABLE_NAME, null, values);
		} catch (Exception e) {
			Log.e(CLASS_TAG, "put " + k + " into " + m_name + " failed", e);
			if (file != null) {
				file.delete();
			}
			return;
		}
		if (oldFile != null) {
			new File(m_dir, oldFile).delete();
		}
	}

	public synchronized void remove(K key) {
		if (m_db != null) {
			delete(String.valueOf(key));
		}
	}

	/**
	 * @return whether an unexpired entry exists; its value is not read
	 */
	public synchronized boolean containsKey(K key) {
		if (m_db == null) {
			return false;
		}
		Cursor cursor = m_db.query(TABLE_NAME, new String[] { COLUMN_CREATED }, KEY_WHERE,
				new String[] { String.valueOf(key) }, null, null, null);
		try {
			return cursor.moveToFirst() && !isExpired(cursor.getLong(0));
		} finally {
			cursor.close();
		}
	}

	private boolean isExpired(long created) {
		return m_expiring && m_ttlMillis > 0 && System.currentTimeMillis() > created + m_ttlMillis;
	}

	private String getFileName(String k) {
		Cursor cursor = m_db.query(TABLE_NAME, new String[] { COLUMN_FILE }, KEY_WHERE,
				new String[] { k }, null, null, null);
		try {
			return cursor.moveToFirst() ? cursor.getString(0) : null;
		} finally {
			cursor.close();
		}
	}

	private void delete(String k) {
		String file = getFileName(k);
		m_db.delete(TABLE_NAME, KEY_WHERE, new String[] { k });
		if (file != null) {
			new File(m_dir, file).delete();
		}
	}

	private void purge() {
		List<String> expired = new ArrayList<String>();
		Set<String> files = new HashSet<String>();
		Cursor cursor = m_db.query(TABLE_NAME, new String[] { COLUMN_KEY, COLUMN_CREATED,
				COLUMN_FILE }, null, null, null, null, null);
		try {
			while (cursor.moveToNext()) {
				if (isExpired(cursor.getLong(1))) {
					expired.add(cursor.getString(0));
				} else {
					files.add(cursor.getString(2));
				}
			}
		} finally {
			cursor.close();
		}
		for (String k : expired) {
			delete(k);
		}
		File[] dirFiles = m_dir.listFiles();
		if (dirFiles != null) {
			for (File f : dirFiles) {
				if (!files.contains(f.getName())) {
					f.delete();
				}
			}
		}
	}
}
