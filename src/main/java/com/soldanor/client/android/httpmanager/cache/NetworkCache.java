package com.soldanor.client.android.httpmanager.cache;

import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Disk cache for response bodies. The index file holds one line per entry: URL, tab, file name,
 * tab, expiry in epoch milliseconds.
 */
public final class NetworkCache {

	private static final String CLASS_TAG = NetworkCache.class.getSimpleName();
	private static final String INDEX_FILE_NAME = "master.index";
	private static final String EXTENSION = ".cache";
	private static final int NUM_PARTS = 3;
	private static final int SECONDS_PER_DAY = 86400;
	private static final int MILLISECONDS_PER_SECOND = 1000;

	/**
	 * While this is null every operation does nothing. It must be set before the first
	 * getInstance, because init only builds the map when a directory is set.
	 */
	private static String s_cacheDirectory = null;
	private static NetworkCache s_instance = null;

	// Key in the map is the request URL
	private ConcurrentHashMap<CacheRequest, CacheEntity> m_reqFileMap;

	/**
	 * Static utility function for setting the cache directory. Caching is
	 * disabled while no directory is set.
	 * 
	 * @param cacheDirectory
	 *            directory location for network cache files
	 */
	public static void setCacheDirectory(String cacheDirectory) {
		s_cacheDirectory = cacheDirectory;
	}

	private NetworkCache() {
	}

	/**
	 * Single access point for this NetworkCache singleton class.
	 * 
	 * @return returns an instance of the NetworkCache
	 * @throws IOException
	 *             if problems happen accessing the cache
	 */
	public static synchronized NetworkCache getInstance() throws IOException {
		if (s_instance == null) {
			s_instance = new NetworkCache();
			s_instance.init();
		}
		return s_instance;
	}

	private void init() throws IOException {
		if (s_cacheDirectory != null) {
			m_reqFileMap = new ConcurrentHashMap<CacheRequest, CacheEntity>();

			File indexFile = new File(s_cacheDirectory, INDEX_FILE_NAME);

			if (indexFile.exists()) {
				// Parse through the index file and pre-load the cache table
				BufferedReader reader = null;
				try {
					reader = new BufferedReader(new FileReader(indexFile));
					String textLine;
					while ((textLine = reader.readLine()) != null) {
						String[] parts = textLine.split("\t");
						// Lines with fewer than three tab-separated fields are skipped, and extra
						// fields are ignored.
						if (parts.length >= NUM_PARTS) {
							try {
								CacheEntity ce = new CacheEntity(parts[1],
										Long.parseLong(parts[2]));
								m_reqFileMap.put(new CacheRequest(parts[0]), ce);
							} catch (NumberFormatException e) {
								Log.e(CLASS_TAG, "Parsing cache file error.",
										e);
							}
						}
					}
				} finally {
					if (reader != null) {
						try {
							reader.close();
						} catch (IOException ignored) {
						}
					}
				}
			} else {
				File dirFile = new File(s_cacheDirectory);
				if (!dirFile.exists()) {
					dirFile.mkdirs();
				}
				// A missing index means an empty cache. Cache files already on disk are not loaded
				// and remain until clear removes them by age.
				indexFile.createNewFile();
			}
		}
	}

	/**
	 * Removes files older than this many seconds
	 * 
	 * @param ageInSeconds
	 *            minimum age of the cache files to remove
	 * @throws IOException
	 *             if problems happen accessing the cache
	 */
	public void clear(int ageInSeconds) throws IOException {
		if (s_cacheDirectory != null) {
			long start = System.currentTimeMillis();
			File dir = new File(s_cacheDirectory);
			File[] files = dir.listFiles(new FilenameFilter() {

				@Override
				public boolean accept(File dir, String filename) {
					return filename.endsWith(NetworkCache.EXTENSION);
				}
			});

			Set<Map.Entry<CacheRequest, CacheEntity>> entries = m_reqFileMap
					.entrySet();
			long ageInMsec = ageInSeconds * MILLISECONDS_PER_SECOND;
			long curTime = System.currentTimeMillis();
			for (File file : files) {
				// Age is measured from the file's modification time, not from the entry's max-age
				// expiry.
				if ((file.lastModified() + ageInMsec) < curTime) {
					// file is deemed expired
					file.delete();

					// remove the totally expired item from the map
					for (Map.Entry<CacheRequest, CacheEntity> entry : entries) {
						CacheEntity ce = entry.getValue();
						String fileName = ce.getFilename();
						if (fileName.equalsIgnoreCase(file.getName())) {
							entries.remove(entry);
						}
					}
				}
			}
			if (Log.isLoggable(CLASS_TAG, Log.DEBUG)) {
				Log.d(CLASS_TAG, "clear elapsed ms: "
						+ (System.currentTimeMillis() - start));
			}
		}
	}

	public void addItem(String request, int maxAgeSeconds, InputStream is)
			throws IOException {
		if (s_cacheDirectory != null) {
			// Create the file to store the data
			CacheRequest cacheReq = new CacheRequest(request);
			// The file name comes from a digest of the URL alone, so adding the same URL again
			// replaces its earlier file.
			String fileName = cacheReq.buildUID() + EXTENSION;

			File cacheFile = new File(s_cacheDirectory, fileName);
			if (cacheFile.exists()) {
				cacheFile.delete();
			}

			cacheFile.createNewFile();

			// Add all of the contents of the InputStream into the file
			BufferedOutputStream bos = null;
			try {
				BufferedInputStream bis = new BufferedInputStream(is);

				bos = new BufferedOutputStream(new FileOutputStream(cacheFile,
						false));
				int c;
				while ((c = bis.read()) != -1) {
					bos.write(c);
				}
			} finally {
				if (bos != null) {
					try {
						bos.close();
					} catch (IOException ignored) {
					}
				}
			}

			// Update the map
			long expireTimeMillis = System.currentTimeMillis()
					+ (maxAgeSeconds * (long) MILLISECONDS_PER_SECOND);
			CacheEntity ce = new CacheEntity(fileName, expireTimeMillis);
			m_reqFileMap.put(cacheReq, ce);

			// Clear any cache files older than a day
			clear(SECONDS_PER_DAY);

			// Write out the map changes to disk
			persistCacheMap();
		}
	}

	public InputStream getItem(String request) throws IOException {
		return getItem(request, false);
	}

	public InputStream getItem(String request, boolean allowExpired)
			throws IOException {
		InputStream result = null;
		if (s_cacheDirectory != null) {
			// Get the filename for the item in the map
			CacheRequest cacheReq = new CacheRequest(request);
			CacheEntity ce = m_reqFileMap.get(cacheReq);

			if (ce != null) {
				// Returns null when the entry is missing or expired, or its file is gone. With
				// allowExpired, stale data is returned instead. The caller must close the stream.
				if (!allowExpired
						&& ce.getExpireTimeMillis() < System
								.currentTimeMillis()) {
					if (Log.isLoggable(CLASS_TAG, Log.DEBUG)) {
						Log.d(CLASS_TAG, "Expired: " + ce.toString());
					}
					return null;
				} else {
					String fileName = ce.getFilename();
					if (fileName != null) {
						File cacheFile = new File(s_cacheDirectory, fileName);
						if (cacheFile.exists()) {
							// Create a stream from the file and return it to
							// the user
							result = new BufferedInputStream(
									new FileInputStream(cacheFile));
						}
					}
				}
			}
		}
		return result;
	}

	/**
	 * Dropping the instance makes the next getInstance reload from the index and pick up the
	 * current directory.
	 */
	public void shutdown() {
		persistCacheMap();
		s_instance = null;
	}

	private void persistCacheMap() {
		if (s_cacheDirectory != null) {
			long start = System.currentTimeMillis();
			File indexFile = new File(s_cacheDirectory, INDEX_FILE_NAME);
			BufferedWriter writer = null;
			StringBuilder sb = null;
			try {
				writer = new BufferedWriter(new FileWriter(indexFile, false));
				sb = new StringBuilder();
				Set<Map.Entry<CacheRequest, CacheEntity>> entries = m_reqFileMap
						.entrySet();
				for (Map.Entry<CacheRequest, CacheEntity> entry : entries) {
					CacheEntity ce = entry.getValue();

					sb.append(entry.getKey().getURL());
					sb.append("\t");
					sb.append(ce.getFilename());
					sb.append("\t");
					sb.append(ce.getExpireTimeMillis());
					writer.write(sb.toString());
					writer.newLine();
					sb.setLength(0);
				}
			} catch (IOException ignored) {
				// On a failed write the index is deleted rather than left partial, so the next
				// init starts an empty index.
				indexFile.delete();
			} finally {
				if (writer != null) {
					try {
						writer.close();
					} catch (IOException ignored) {
					}
				}
			}
			if (Log.isLoggable(CLASS_TAG, Log.DEBUG)) {
				Log.d(CLASS_TAG, "persistCacheMap elapsed ms: "
						+ (System.currentTimeMillis() - start));
			}
		}
	}

	private class CacheEntity {

		private final String m_filename;
		private final long m_expireTimeMillis;

		public long getExpireTimeMillis() {
			return m_expireTimeMillis;
		}

		public String getFilename() {
			return m_filename;
		}

		public CacheEntity(String filename, long expireTimeMillis) {
			m_filename = filename;
			m_expireTimeMillis = expireTimeMillis;
		}

		@SuppressWarnings("unused")
		private CacheEntity() {
			m_filename = null;
			m_expireTimeMillis = 0;
		}

		@Override
		public String toString() {
			StringBuilder sb = new StringBuilder();
			sb.append("Cache Entity filename: ");
			sb.append(m_filename);
			sb.append(" expires(ms): ");
			sb.append(m_expireTimeMillis);
			return sb.toString();
		}
	}

	/**
	 * Map key compared by URL only, with null allowed.
	 */
	public static class CacheRequest {
		private final String m_url;

		public CacheRequest(String url) {
			m_url = url;
		}

		public String getURL() {
			return m_url;
		}

		public String buildUID() {
			// A digest, not hashCode, so that two URLs with equal string hashes get files of their own.
			try {
				return new BigInteger(1, MessageDigest.getInstance("SHA-1").digest(
						String.valueOf(m_url).getBytes("UTF-8"))).toString(16);
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		}

		@Override
		public int hashCode() {
			final int prime = 31;
			int result = 1;
			// Gives 31 + url.hashCode(), or 31 for a null URL.
			result = prime * result + ((m_url == null) ? 0 : m_url.hashCode());
			return result;
		}

		@Override
		public boolean equals(Object obj) {
			if (this == obj)
				return true;
			if (obj == null)
				return false;
			if (getClass() != obj.getClass())
				return false;
			CacheRequest other = (CacheRequest) obj;
			if (m_url == null) {
				if (other.m_url != null)
					return false;
			} else if (!m_url.equals(other.m_url))
				return false;
			return true;
		}
	}
}
