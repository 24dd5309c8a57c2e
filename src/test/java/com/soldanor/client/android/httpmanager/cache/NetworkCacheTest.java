/*
 * Checks that adding an item to NetworkCache drops entries whose files are more than a day old
 * from its master.index file.
 */
package com.soldanor.client.android.httpmanager.cache;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NetworkCacheTest {

    @Test
    public void filesOlderThanADayLeaveTheIndex() throws Exception {
        File dir = Files.createTempDirectory("netcache").toFile();
        NetworkCache.setCacheDirectory(dir.getPath());
        NetworkCache cache = NetworkCache.getInstance();
        try {
            cache.addItem("http://host/old", 3600, new ByteArrayInputStream("old".getBytes()));
            for (File file : dir.listFiles()) {
                // Back-dates every file in the directory by 2 * 86400 * 1000 = 172,800,000 ms,
                // which is two days.
                file.setLastModified(System.currentTimeMillis() - 2 * 86400 * 1000L);
            }
            // Both items pass the same 3600, so only file age separates them; the index is read
            // back after this second add.
            cache.addItem("http://host/new", 3600, new ByteArrayInputStream("new".getBytes()));

            String index = new String(Files.readAllBytes(new File(dir, "master.index").toPath()));
            assertFalse(index.contains("http://host/old"));
            assertTrue(index.contains("http://host/new"));
        } finally {
            // Placed in finally so the cache is shut down even when an assertion fails.
            cache.shutdown();
        }
    }
}
