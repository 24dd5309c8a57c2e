package com.soldanor.client.android.apputils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.soldanor.offers.model.CodeType;
import com.soldanor.stubs.server.OffersServer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BarcodeServiceTest {

    /** Records the one result of a save, as DealDetailsActivity would receive it. */
    static class Result implements ImageSaver.ImageSaverListener {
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

    private static File barcodeFile(String offerId) {
        File f = new File(RuntimeEnvironment.getApplication().getFilesDir(), "barcodes/" + offerId + ".png");
        f.delete();
        return f;
    }

    @Test
    public void barcodeFromServerIsSavedAsPng() throws Exception {
        OffersServer server = OffersServer.ensureRunning();
        try {
            File f = barcodeFile("offer-7");
            final Result result = new Result();
            // As AppEngine.getBarcode: the service's image goes to an ImageSaver, its errors to the listener.
            final ImageSaver imageSaver = new ImageSaver(f.getAbsolutePath(), result);
            new BarcodeService("http://127.0.0.1:8470/", null, null).getBarcodeImage("1234567890", CodeType.QR.name(),
                    320, 480, "image/png", new BarcodeService.BarcodeServiceListener() {
                        public void onBarcodeImageReceived(InputStream is) {
                            imageSaver.save(is);
                        }

                        public void onBarcodeServiceError(BarcodeService.BarcodeServiceListener.ErrorCode errCode,
                                int statusCode, String errMsg) {
                            result.onImageSaverError(ImageSaver.ImageSaverListener.ErrorCode.UNKONWN, statusCode, errMsg);
                        }
                    });

            assertTrue(result.done.await(20, TimeUnit.SECONDS));
            assertNull(result.errMsg, result.errorCode);
            assertEquals(f.getAbsolutePath(), result.savedPath);
            Bitmap bitmap = BitmapFactory.decodeFile(f.getAbsolutePath());
            // The requested size: Robolectric's decoder answers 100x100 for bytes that are no image.
            assertNotNull(bitmap);
            assertEquals(320, bitmap.getWidth());
            assertEquals(480, bitmap.getHeight());
            assertFalse(new File(f.getAbsolutePath() + ".tmp").exists());
        } finally {
            if (server != null) {
                server.stop();
            }
        }
    }

    @Test
    public void failingStreamReportsErrorAndLeavesNoFile() {
        File f = barcodeFile("offer-8");
        Result result = new Result();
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
        assertFalse(new File(f.getAbsolutePath() + ".tmp").exists());
    }
}
