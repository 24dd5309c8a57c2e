/*
 * Checks that configToMap reads key = value lines from a file and that getConfigValue falls back
 * to the caller's default.
 */
package com.soldanor.client.android.apputils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppUtilsTest {

    @Rule
    public TemporaryFolder m_tmp = new TemporaryFolder();

    @Test
    public void configFileOverridesAndDefaultsFillTheRest() throws Exception {
        File config = m_tmp.newFile("offers.config");
        FileOutputStream os = new FileOutputStream(config);
        // Spaces around '=' must be trimmed, and hints_url is given an empty value.
        os.write("offers_service_url = http://127.0.0.1:8470/\nhints_url =\n".getBytes("UTF-8"));
        os.close();

        Map<String, String> map = AppUtils.configToMap(config.getAbsolutePath());
        assertEquals("http://127.0.0.1:8470/", AppUtils.getConfigValue(map, "offers_service_url", "http://default/"));
        // An empty value counts as absent, so the default wins, just as it does for the missing
        // key event_api_url on the next line.
        assertEquals("http://hints/", AppUtils.getConfigValue(map, "hints_url", "http://hints/"));
        assertEquals("http://event/", AppUtils.getConfigValue(map, "event_api_url", "http://event/"));

        // A missing file yields an empty map rather than an exception.
        Map<String, String> none = AppUtils.configToMap(new File(m_tmp.getRoot(), "absent.config").getAbsolutePath());
        assertTrue(none.isEmpty());
        assertEquals("http://default/", AppUtils.getConfigValue(none, "offers_service_url", "http://default/"));
    }
}
