package com.soldanor.client.android.objectstore;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Turns cache values into bytes and back. Implementations never close the streams they are
 * given; the cache owns them.
 */
public interface CacheValueTransformer<V> {

	public void serialize(V value, OutputStream os) throws IOException;

	/**
	 * The stream holds exactly one value, so an implementation may read it to its end.
	 */
	public V deserialize(InputStream is) throws IOException;

	/**
	 * True stores the value in a file of its own instead of inline in the database.
	 */
	public boolean isValueLarge(V value);
}
