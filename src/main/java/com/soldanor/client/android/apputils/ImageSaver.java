package com.soldanor.client.android.apputils;

import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Saves an image stream to a file and reports the result to an {@link ImageSaverListener}.
 * The stream is written to "<path>.tmp" and renamed when complete, so the final path never
 * holds a partial image.
 */
public class ImageSaver
{
    // logging TAG
    private static final String CLASS_TAG = ImageSaver.class.getSimpleName();

    private final String m_absolutePath;
    private final ImageSaverListener m_listener;

    /**
     * @param absolutePath The file the image is saved to
     * @param listener Told of the result, may be null
     */
    public ImageSaver(final String absolutePath, final ImageSaverListener listener)
    {
        m_absolutePath = absolutePath;
        m_listener = listener;
    }

    /**
     * Copies the stream to the file, synchronously on the calling thread. The stream is not closed.
     * Errors are reported to the listener, never thrown.
     */
    public void save(final InputStream is)
    {
        File file = new File(m_absolutePath);
        File tmp = new File(m_absolutePath + ".tmp");
        try
        {
            file.getParentFile().mkdirs();
            OutputStream os = new FileOutputStream(tmp);
            try
            {
                byte[] buf = new byte[8192];
                int n;
                while ((n = is.read(buf)) != -1)
                {
                    os.write(buf, 0, n);
                }
            }
            finally
            {
                os.close();
            }

            if (!tmp.renameTo(file))
            {
                throw new IOException("Cannot rename " + tmp + " to " + file);
            }
        }
        catch (IOException e)
        {
            tmp.delete();
            Log.e(CLASS_TAG, "Cannot save image " + m_absolutePath, e);
            if (m_listener != null)
            {
                m_listener.onImageSaverError(ImageSaverListener.ErrorCode.IO_ERROR, 0, e.toString());
            }
            return;
        }

        if (m_listener != null)
        {
            m_listener.onImageSaved(m_absolutePath);
        }
    }

    //~ Inner Interfaces

    /**
     * Receives the result of {@link ImageSaver#save(InputStream)}. Callbacks come on the thread
     * that called save.
     */
    public static interface ImageSaverListener
    {
        static enum ErrorCode
        {
            /**
             * The image could not be written
             */
            IO_ERROR,

            /**
             * Unknown error
             */
            UNKONWN;
        }

        public void onImageSaved(String absolutePath);

        /**
         * @param errorCode What went wrong
         * @param statusCode The HTTP status code, 0 when there is none
         * @param errMsg The error message. NOTE: NOT localizable.
         */
        public void onImageSaverError(ErrorCode errorCode, int statusCode, String errMsg);
    }
}
