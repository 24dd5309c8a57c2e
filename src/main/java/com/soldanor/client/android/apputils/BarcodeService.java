package com.soldanor.client.android.apputils;

import android.net.Uri;
import android.util.Log;

import com.soldanor.client.android.httpmanager.HttpRequestManager;
import com.soldanor.client.android.httpmanager.HttpRequestToken;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.StatusLine;
import org.apache.http.client.ResponseHandler;

/**
 * This class provides access to the functions of the Barcode Generator server application.  
 * Using a 'BarcodeServiceListener' specified in getBarcodeImage(), the actual results are returned 
 * to the caller.
 *
 */
public class BarcodeService 
{
    // logging TAG 
    private static final String CLASS_TAG = BarcodeService.class.getSimpleName();
    
    private static final String REST_BARCODE = "barcode";
    
    private final String m_urlBarcode;
    private final String m_userName;
    private final String m_password;

    /**
     * Constructor which initializes the <code>BarcodeService</code> with a URL and authentication data.
     * 
     * @param barcodeUrl The URL for the barcode generating service, must not be null
     * @param userName The username to use when authenticating
     * @param password The password to use when authenticating 
     */
    public BarcodeService(final String barcodeUrl, final String userName, 
        final String password)
    {
        // Only the URL is checked. The user name and password are stored even when they are null.
        if(barcodeUrl == null)
        {
            throw new IllegalArgumentException("URL must be specified and cannot be null");
        }
        

        if(barcodeUrl.endsWith("/"))
        {
            m_urlBarcode = barcodeUrl + REST_BARCODE;
        }
        else
        {            
            m_urlBarcode = barcodeUrl + "/" + REST_BARCODE;
        }
        
        m_userName = userName;
        m_password = password;
        
    }
    
    /**
     * Return a barcode of code. 
     * 
     * @param code the 'code' that should appear on the barcode, must not be null
     * @param codeType barcode type
     * @param height Height of the barcode
     * @param width Width of the barcode
     * @param imageType The type of image to return 
     * @param callback The interface used to return values from this method
     */
    public void getBarcodeImage(String code, String codeType, int width,
        int height, String imageType, BarcodeServiceListener callback) 
    {    
        if (code == null)
        {
            throw new IllegalArgumentException("Code must be specified");
        }
        
        // At most three entries are added below, so this capacity never needs to grow.
        Map<String,String> params = new HashMap<String,String>(6);
        
        // A null or empty type is left out, so the request carries no type parameter.
        if (codeType != null && codeType.length() > 0)
        {
            params.put("type", codeType);
        }
        
        // A width or height of zero or less is left out of the query.
        if (width > 0)
        {
            params.put("w", String.valueOf(width));
        }
        
        if (height > 0)
        {
            params.put("height", String.valueOf(height));
        }

        // The code becomes a path segment after "barcode", and the options go in the query string.
        // For example, code "123" with width 200 gives ".../barcode/123?w=200".
        String url = HttpRequestManager.buildUri(Uri.parse(m_urlBarcode),new String[]
            { code },params);

        // default to returning PNG images
        String tmpImageType = imageType;
        if(tmpImageType == null || tmpImageType.length() == 0)
        {
            tmpImageType = "image/png";
        }
        
        HashMap<String,String> headers = new HashMap<String, String>();
        // The Accept header is the only thing that selects the image format. An empty imageType is
        // treated like null and falls back to PNG.
        headers.put("Accept", tmpImageType);
        
        // Create a response handler
        BarcodeResponseHandler handler = 
            new BarcodeResponseHandler(callback);

        // Execute HTTP GetMethod
        HttpRequestManager.get(url, m_userName, m_password,headers, handler, 
            HttpRequestToken.ResponseType.NON_EXPIRED_CACHE_OR_SERVER,null);
    }
    
    //~ Inner Interfaces

    /**
     * This interface is used by the {@link BarcodeService} class to return results back to the
     * caller of the service methods.
     *
     */
    public static interface BarcodeServiceListener
    {
        //~ Inner Enum Classes
        
        /**
         * Enum class used internally to {@link BarcodeService} describing the types of errors possibly
         * returned to callers by {@link BarcodeService}
         *
         */
        static enum ErrorCode
        {
            /**
             * The service is unavailable
             */
            SERVICE_UNAVAILABLE,
            
            /**
             * The service timed out
             */
            SERVICE_TIMEOUT,
            
            /**
             * The input data was bad
             */
            BAD_REQUEST,
            
            /**
             * Unknown error
             */
            UNKONWN;
        }
        
        //~ Methods

        /**
         * This method is the callback by which the barcode image is returned from
         * {@link BarcodeService}
         *
         */
        public void onBarcodeImageReceived(InputStream image);
        
        /**
         * This method is the callback by which any errors that occurred during requests to the barcode 
         * service are reported. This interface provides both the HTTP status code returned by the service as well
         * as the {@link ErrorCode} provided by {@link BarcodeService}
         *
         * @param errorcode The {@link ErrorCode} provided by {@link BarcodeService}
         * @param statusCode The HTTP Status Code. 
         * @param statusReason The error message. NOTE: NOT localizable.  
         */
        public void onBarcodeServiceError(ErrorCode errorcode, int statusCode,
            String statusReason);
    }

    /**
     * This is the response handler ultimately responsible for processing the results from the web services.
     * Specifically it...
     * <ul>
     *  <li> Checks the status code for errors
     *  <li> Passes the image stream to the listener
     * </ul>
     * 
     */
    private class BarcodeResponseHandler implements ResponseHandler<Class<Void>>
    {
        //~ Fields
        private final BarcodeServiceListener m_listener;

        //~ Constructors

        public BarcodeResponseHandler(final BarcodeServiceListener listener)
        {
            // A null listener is accepted here. Every callback below checks for it.
            m_listener = listener;
        }
        
        //~ Methods

        @Override
        public Class<Void> handleResponse(final HttpResponse response) 
            throws IOException
        {

            boolean responseOk = false;
            
            // Obtain status line and response entity
            StatusLine status = response.getStatusLine();
            HttpEntity entity = response.getEntity();

            // A 200 response with no entity is reported as an error, the same as a non-200 status.
            if (status.getStatusCode() == HttpStatus.SC_OK && entity != null)
            {
                // We're good as long as statusCode == 200
                responseOk = true;
                
                // Handle a good response from the server
                InputStream is = entity.getContent();
                
                // Pass the input stream to the caller
                try
                {
                    // The listener may be null. The request still runs, but the image is not
                    // passed on.
                    if(m_listener != null)
                    {
                        m_listener.onBarcodeImageReceived(is);
                    }
                }
                catch (Exception e)
                {
                    // An exception thrown by the listener while it reads the stream is reported as
                    // UNKONWN with the 200 status. responseOk stays true, so the error block below
                    // does not report it a second time.
                    Log.e(CLASS_TAG,"Barcode Service Response exception.", e);
                    if(m_listener != null)
                    {
                        m_listener.onBarcodeServiceError(BarcodeServiceListener.ErrorCode.UNKONWN, status.getStatusCode(), e.toString());
                    }
                }

            }

            if (responseOk == false)
            {
                // We're not ok so report the error to the listener
                String errMsg = "HTTP error occurred. statusCode: " + 
                    status.getStatusCode() + " statusReasonPhrase: " + 
                    status.getReasonPhrase();
                Log.e(CLASS_TAG,errMsg);
                
                if(m_listener != null)
                {
                    // Every failure reaches the listener as SERVICE_UNAVAILABLE, whatever the
                    // status code. This class never produces SERVICE_TIMEOUT or BAD_REQUEST.
                    m_listener.onBarcodeServiceError(BarcodeServiceListener.ErrorCode.SERVICE_UNAVAILABLE,
                        status.getStatusCode(), errMsg);
                }
            }
            
            // This is the only return value. The real result goes through the listener callbacks.
            return void.class;
        }
    }
}
