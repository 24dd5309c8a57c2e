package com.soldanor.client.android.offers;

import android.util.Log;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.soldanor.offers.model.Offer;
import com.soldanor.offers.model.RequestState;

import java.lang.reflect.Method;

/**
 * Static helpers only; the private constructor prevents instances.
 */
public final class MiscUtil
{
    // ///////////////////////////////////////////////////////////
    //  Class Data Members
    // ///////////////////////////////////////////////////////////
    
    private static final String CLASS_TAG = MiscUtil.class.getSimpleName();
    
    // ///////////////////////////////////////////////////////////
    //  Construction
    // ///////////////////////////////////////////////////////////
    
    private MiscUtil()
    {  
    }
    
    // ///////////////////////////////////////////////////////////
    //  Public API
    // ///////////////////////////////////////////////////////////
    
    /**
     * Used to calculate the intial scale factor for a web view so that 
     * an html page initially draws zoomed small enough to have all content 
     * visible.
     * 
     * Subsequent layout may inflate the page size, but the page should 
     * never shrink relative to what occupies the visible portion of the 
     * physical display.
     * 
     * @param webView the Android Web View to measure
     * @return the initial scale in percent
     */
    public static int calcWebViewInitialScale(WebView webView)
    {
        // For example, a current scale of 1.5 gives 100 and 3.0 gives 200. The cast truncates, so
        // 1.0 gives 66.
        return (int)(100 * webView.getScale() / 1.5f);
    }
    
    /*
     * Prevents the onscreen keyboard from zooming in on input fields by setting the default 
     * zoom density to FAR; where ZoomDensity is unavailable, sets an initial scale instead.
     * @param webView the Android Web View to adjust
     */
    public static void adjustWebViewForTextInputsZooming(WebView webView)
    {
        WebSettings webSettings = webView.getSettings();
        // ZoomDensity and setDefaultZoom are looked up by reflection, so this class still loads
        // where they do not exist. Any failure falls back to an initial scale.
        try {
            Class.forName("android.webkit.WebSettings");
            // Unchecked cast; if the nested enum class is absent, forName throws and the catch
            // below runs.
            Class<Enum> zoomDensityClazz = (Class<Enum>)Class.forName("android.webkit.WebSettings$ZoomDensity");
            Enum<?> zoomDensityFar = Enum.valueOf(zoomDensityClazz, "FAR");
            Class<WebSettings> webSettingsClazz = (Class<WebSettings>)webSettings.getClass();
            Method setDefaultZoom = webSettingsClazz.getMethod("setDefaultZoom", zoomDensityClazz);
            setDefaultZoom.invoke(webSettings, zoomDensityFar);
        } catch (Throwable t) {
            if (Log.isLoggable(CLASS_TAG, Log.INFO)) {
                Log.i(CLASS_TAG, "ZoomDensity doesn't exists which signals that we are using 1.6 or 2.0 devices");
                Log.i(CLASS_TAG, "Falling back to default solution that works well for these devices");
            }
            
            // Fallback: start zoomed out by the ratio computed in calcWebViewInitialScale.
            webView.setInitialScale(MiscUtil.calcWebViewInitialScale(webView)); 
        }
    }
    
    /**
     * Returns null when the offer or its request state is null.
     */
    public static String getRequestId(Offer offer) {
        String res = null;
        if (offer != null) {
            RequestState rs = offer.getRequestState();
            if (rs != null) {
                res = rs.getRequestId();
            }
        }
        return res;
    }
    
}
