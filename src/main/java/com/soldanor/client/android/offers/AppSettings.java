/*
 * Loads and holds the app's settings in a single shared instance, filled once by load(Context) and
 * then read through getters. load first makes sure a random anonymous user id is stored in private
 * SharedPreferences, so the same id comes back on later launches. It then reads service URLs,
 * credentials, sync interval, splash options and web page links from string resources, with the
 * URL and interval entries also looked up in a parsed config map. Any service URL that fails to
 * parse as absolute stops load with an IllegalStateException. Every getter returns null, 0 or
 * false until load has run.
 */
package com.soldanor.client.android.offers;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.util.Log;

import com.soldanor.client.android.apputils.AppUtils;

import java.util.Map;

/**
 * Manages application settings.
 */
public final class AppSettings {

    /**
     * Built eagerly when the class loads, but every field stays at its Java default until load is
     * called on it.
     */
    private static final AppSettings INSTANCE = new AppSettings();

    private static final String CLASS_TAG = AppSettings.class.getSimpleName();
    /**
     * Checked once when the class loads, so changing the log level later has no effect on debug
     * output here.
     */
    private static final boolean D = Log.isLoggable(CLASS_TAG, Log.DEBUG);

    private static final int RANDOM_USER_ID_LENGTH = 16;
    private static final String GENERATED_USER_ID_PREFERENCES_KEY = "genUserId";

    private Uri m_offersServiceUrl;
    private String m_offersUsername;
    private String m_offersPassword;
    private String m_imageServiceUrl;
    private String m_imageServicePath;
    private Uri m_barcodeServiceUrl;
    private String m_barcodeUsername;
    private String m_barcodePassword;
    private Uri m_eventApiUrl;
    private String m_eventApiUsername;
    private String m_eventApiPassword;
    private String m_clientVersion;
    private String m_userAgent;
    private String m_anonymousUserId;
    private long m_offerSyncInterval;
    private long m_splashDelay;
    private boolean m_showSplash;
    private Uri m_contactUsUrl;
    private Uri m_hintsUrl;
    private Uri m_websiteUrl;

    private AppSettings() {
    }

    public static AppSettings getInstance() {
        return INSTANCE;
    }

    /**
     * Must run before any getter is used. Steps run in order and stop at the first failing check,
     * so fields after a failing URL keep their previous values. Calling it again re-reads
     * everything but keeps the stored user id.
     */
    public void load(final Context context) {
        SharedPreferences sp = context.getSharedPreferences(AppSettings.class.getName(), Context.MODE_PRIVATE);

        // A null result means no id has been stored yet, which is the case on first launch or
        // after app data is cleared.
        String spUserId = getGeneratedIdFromPreferences(sp);
        if (null == spUserId) {
            putGeneratedIdToPreferences(sp, getRandomUserId());
        }
        // Re-read from preferences rather than kept from the generated value, so the field always
        // matches what is stored. If generation returned null, nothing was written and the id
        // stays null.
        m_anonymousUserId = getGeneratedIdFromPreferences(sp);
        if (D) {
            Log.d(CLASS_TAG, "Generated user id from preferences: " + m_anonymousUserId);
        }

        // Each lookup below passes this map, a config key resource and a resource value to fall
        // back on.
        Map<String, String> configMap = AppUtils.configToMap(context.getString(R.string.config_file));

        m_offersServiceUrl = Uri.parse(AppUtils.getConfigValue(configMap,
                context.getString(R.string.offers_service_url_config_key), context.getString(R.string.offers_service_url)));
        // Uri.isAbsolute is true only when the string has a scheme, so a value like
        // "offers.example/api" with no "https:" makes load fail here.
        if (!m_offersServiceUrl.isAbsolute()) {
            throw new IllegalStateException("m_offersServiceUrl is not valid: " + m_offersServiceUrl);
        }

        m_offersUsername = context.getString(R.string.offers_username);
        m_offersPassword = AppUtils.getDeobfuscatedString(context, R.string.offers_password);
        
        Uri imageServiceUri = Uri.parse(AppUtils.getConfigValue(configMap,
        		context.getString(R.string.image_service_url_config_key), context.getString(R.string.image_service_url)));
        
        if (!imageServiceUri.isAbsolute()) {
            throw new IllegalStateException("m_imageServiceUrl is not valid: " + imageServiceUri);
        }

        // By this point the isAbsolute check has already thrown for a bad value, and the URI is
        // kept as a plain string, unlike the other service URLs.
        if( imageServiceUri != null) {
        	m_imageServiceUrl = imageServiceUri.toString();
        }
        
        m_imageServicePath = AppUtils.getConfigValue(configMap,
        		context.getString(R.string.image_service_path_config_key),context.getString(R.string.image_service_path));

        m_barcodeServiceUrl = Uri.parse(AppUtils.getConfigValue(configMap,
                context.getString(R.string.barcode_service_url_config_key), context.getString(R.string.offers_service_url)));
        if (!m_barcodeServiceUrl.isAbsolute()) {
            throw new IllegalStateException("m_barcodeServiceUrl is not valid: " + m_barcodeServiceUrl);
        }

        m_barcodeUsername = context.getString(R.string.offers_username);
        m_barcodePassword = AppUtils.getDeobfuscatedString(context, R.string.offers_password);

        m_eventApiUrl = Uri.parse(AppUtils.getConfigValue(configMap,
                context.getString(R.string.event_api_url_config_key), context.getString(R.string.event_api_url)));
        if (!m_eventApiUrl.isAbsolute()) {
            throw new IllegalStateException("m_eventApiUrl is not valid: " + m_eventApiUrl);
        }

        m_eventApiUsername = context.getString(R.string.event_api_username);
        m_eventApiPassword = AppUtils.getDeobfuscatedString(context, R.string.event_api_password);

        m_clientVersion = AppUtils.getAppVersion(context, context.getPackageName());

        m_userAgent = AppUtils.getBrowserUserAgent(context);

        String syncMinutes = AppUtils.getConfigValue(configMap,
                context.getString(R.string.offers_sync_minutes_config_key), context.getString(R.string.offers_sync_minutes));
        // The config holds minutes and the field holds milliseconds: "30" gives 30 * 60 * 1000 =
        // 1,800,000. A non-numeric value throws NumberFormatException.
        m_offerSyncInterval = Long.parseLong(syncMinutes)*60*1000;
        
        String splashDelay = context.getString(R.string.splash_delay_ms);
        m_splashDelay = Long.parseLong(splashDelay);
        
        String showSplashText = context.getString(R.string.show_splash);
        // parseBoolean gives true only for "true" in any letter case, so any other text, including
        // an empty one, turns the splash off.
        m_showSplash = Boolean.parseBoolean(showSplashText);

        // These three page links are parsed but not checked for being absolute, so a relative
        // value is kept as is.
        m_websiteUrl = Uri.parse(AppUtils.getConfigValue(configMap,
                context.getString(R.string.website_url_config_key), context.getString(R.string.website_url)));
        m_contactUsUrl = Uri.parse(AppUtils.getConfigValue(configMap,
                context.getString(R.string.contact_us_url_config_key), context.getString(R.string.contact_us_url)));
        m_hintsUrl = Uri.parse(AppUtils.getConfigValue(configMap,
                context.getString(R.string.hints_url_config_key), context.getString(R.string.hints_url)));
    }

    public Uri getOffersServiceUrl() {
        return m_offersServiceUrl;
    }

    public String getOffersUsername() {
        return m_offersUsername;
    }

    public String getOffersPassword() {
        return m_offersPassword;
    }

    public String getImageServiceUrl() {
        return m_imageServiceUrl;
    }

    public String getImageServicePath() {
        return m_imageServicePath;
    }

    public Uri getBarcodeServiceUrl() {
        return m_barcodeServiceUrl;
    }

    public String getBarcodeUsername() {
        return m_barcodeUsername;
    }

    public String getBarcodePassword() {
        return m_barcodePassword;
    }

    public Uri getEventApiUrl() {
        return m_eventApiUrl;
    }

    public String getEventApiUsername() {
        return m_eventApiUsername;
    }

    public String getEventApiPassword() {
        return m_eventApiPassword;
    }

    public String getAnonymousUserId() {
        return m_anonymousUserId;
    }

    public String getClientVersion() {
        return m_clientVersion;
    }

    public String getUserAgent() {
        return m_userAgent;
    }

    public long getOfferSyncInterval() {
        return m_offerSyncInterval;
    }

    /**
     * Overrides the loaded interval in memory only; the next load call replaces it with the
     * configured value.
     */
    public void setOfferSyncInterval(long offerSyncInterval) {
        m_offerSyncInterval = offerSyncInterval;
    }

    public long getSplashDelay() {
        return m_splashDelay;
    }

    public boolean getShowSplash() {
        return m_showSplash;
    }
    
    public Uri getWebsiteUrl() {
        return m_websiteUrl;
    }

    public Uri getContactUsUrl() {
        return m_contactUsUrl;
    }

    public Uri getHintsUrl() {
        return m_hintsUrl;
    }

    private static String getGeneratedIdFromPreferences(SharedPreferences sp) {
        return sp.getString(GENERATED_USER_ID_PREFERENCES_KEY, null);
    }

    /**
     * A null id is skipped, leaving the key absent so the next load tries to generate one again.
     */
    private static void putGeneratedIdToPreferences(SharedPreferences sp, String userId) {
        if (null != userId) {
            SharedPreferences.Editor spe = sp.edit();
            spe.putString(GENERATED_USER_ID_PREFERENCES_KEY, userId);
            // commit writes synchronously and its boolean result is ignored, so a failed write is
            // not reported here.
            spe.commit();
        }
    }

    /**
     * Always 16 characters long.
     */
    private static String getRandomUserId() {
        return AppUtils.getRandomString(RANDOM_USER_ID_LENGTH);
    }
}
