/*
 * Robolectric test that registers AppContentProvider, writes one file inside the app's files
 * directory and one beside it, and checks that content URIs built from the provider's prefix open
 * the first file but not the second.
 */
package com.soldanor.client.android.apputils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppContentProviderTest {

    /**
     * Creates missing parent directories first, since barcodes/ does not exist in a fresh files
     * directory.
     */
    private static void write(File f, String text) throws Exception {
        f.getParentFile().mkdirs();
        FileOutputStream os = new FileOutputStream(f);
        os.write(text.getBytes("UTF-8"));
        os.close();
    }

    @Test
    public void servesFilesUnderFilesDirOnly() throws Exception {
        Context ctx = RuntimeEnvironment.getApplication();
        Robolectric.setupContentProvider(AppContentProvider.class, AppContentProvider.AUTHORITY);
        ContentResolver resolver = ctx.getContentResolver();
        write(new File(ctx.getFilesDir(), "barcodes/7.png"), "png");
        write(new File(ctx.getFilesDir().getParentFile(), "secret.txt"), "secret");

        InputStream is = resolver.openInputStream(Uri.parse(AppContentProvider.getUriPrefix() + "barcodes/7.png"));
        byte[] buf = new byte[16];
        assertEquals("png", new String(buf, 0, is.read(buf), "UTF-8"));
        is.close();

        // Both paths resolve to secret.txt one level above the files directory. The second one
        // percent-encodes its slashes, so it decodes to barcodes/../../secret.txt. A refusal must
        // surface as FileNotFoundException.
        for (String path : new String[] { "../secret.txt", "barcodes/..%2F..%2Fsecret.txt" }) {
            try {
                resolver.openInputStream(Uri.parse(AppContentProvider.getUriPrefix() + path));
                fail("served " + path);
            } catch (FileNotFoundException expected) {
            }
        }
    }
}
