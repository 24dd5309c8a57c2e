package com.soldanor.client.android.objectstore;

import android.content.Context;

import java.io.File;

/**
 * Base of the caches that keep their values on the device.
 */
public abstract class StorageBackedCache<K, V> {

	/**
	 * Where a cache keeps its data.
	 */
	public static enum CacheStorage {
		/** App-private storage that lasts until the app is uninstalled or its data cleared. */
		InternalPersistent
	}

	protected final CacheStorage m_storage;
	protected final CacheValueTransformer<V> m_transformer;
	protected final String m_name;

	protected StorageBackedCache(CacheStorage storage, CacheValueTransformer<V> transformer, String name) {
		m_storage = storage;
		m_transformer = transformer;
		m_name = name;
	}

	/**
	 * Directory for the files of this cache. It is kept out of getFilesDir(), whose tree the app's
	 * content provider serves.
	 */
	protected File getDirectory(Context ctx) {
		return ctx.getDir("objcache_" + m_name, Context.MODE_PRIVATE);
	}
}
