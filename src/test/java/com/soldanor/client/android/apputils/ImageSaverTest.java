/*
 * Feeds ImageSaver a stream that fails partway through and checks that the listener receives
 * IO_ERROR and that neither an image file nor a temporary file is left behind.
 */
package com.soldanor.client.android.apputils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.CountDownLatch;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ImageSaverTest {

    /** Records the one result of a save, as DealDetailsActivity would receive it. */
    static class Result implements ImageSaver.ImageSaverListener {
        /**
         * Counted down by either callback. The test asserts right after save returns without
         * awaiting it, so it relies on save reporting on the calling thread.
         */
        final CountDownLatch done = new CountDownLatch(1);
        String savedPath;
        ImageSaver.ImageSaverListener.ErrorCode errorCode;
        String errMsg;

        public void onImageSaved(String absolutePath) {
            savedPath = absolutePath;
            done.countDown();
        }

        public void onImageSaverError(ImageSaver.ImageSaverListener.ErrorCode code, int statusCode, String msg) {
            errorCode = code;
            errMsg = msg;
            done.countDown();
        }
    }

    /**
     * Deletes any file a previous run left, so the exists checks below reflect only this save.
     */
    private static File barcodeFile(String offerId) {
        File f = new File(RuntimeEnvironment.getApplication().getFilesDir(), "barcodes/" + offerId + ".png");
        f.delete();
        return f;
    }

    @Test
    public void failingStreamReportsErrorAndLeavesNoFile() {
        File f = barcodeFile("offer-8");
        Result result = new Result();
        // Returns 100 bytes of value 1 and throws on the 101st read, so some data has been written
        // before the failure.
        new ImageSaver(f.getAbsolutePath(), result).save(new InputStream() {
            private int m_count;

            @Override
            public int read() throws IOException {
                if (++m_count > 100) {
                    throw new IOException("connection reset");
                }
                return 1;
            }
        });

        assertEquals(ImageSaver.ImageSaverListener.ErrorCode.IO_ERROR, result.errorCode);
        assertNull(result.savedPath);
        assertFalse(f.exists());
        // Neither the target nor a sibling with .tmp appended may survive the failed save.
        assertFalse(new File(f.getAbsolutePath() + ".tmp").exists());
    }
}
