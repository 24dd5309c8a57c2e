package com.soldanor.client.android.apputils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager.NameNotFoundException;
import android.os.Environment;
import android.util.Log;
import android.webkit.WebSettings;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.UUID;

/**
 * Static helpers for the application: version, configuration overrides, hidden strings, user agent
 * and client ids.
 */
public final class AppUtils
{
    // logging TAG
    private static final String CLASS_TAG = AppUtils.class.getSimpleName();

    private static final String CLIENT_USER_ID_KEY = "clientUserId";
    private static final String RANDOM_CHARS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
    private static final SecureRandom RANDOM = new SecureRandom();

    private AppUtils()
    {
    }

    /**
     * @return The versionName of the package, "" when the package is not installed
     */
    public static String getAppVersion(final Context context, final String packageName)
    {
        try
        {
            return context.getPackageManager().getPackageInfo(packageName, 0).versionName;
        }
        catch (NameNotFoundException e)
        {
            Log.e(CLASS_TAG, "Package not found: " + packageName, e);
            return "";
        }
    }

    /**
     * Reads a key=value (java.util.Properties) file of setting overrides. A relative path is taken
     * from the external storage directory.
     *
     * @return The overrides, empty when the file is absent or unreadable; never null
     */
    public static Map<String, String> configToMap(final String configFile)
    {
        Map<String, String> result = new HashMap<String, String>();
        if (configFile == null || configFile.length() == 0)
        {
            return result;
        }

        File file = new File(configFile);
        if (!file.isAbsolute())
        {
            file = new File(Environment.getExternalStorageDirectory(), configFile);
        }
        if (!file.canRead())
        {
            return result;
        }

        Properties props = new Properties();
        try
        {
            InputStream is = new FileInputStream(file);
            try
            {
                props.load(is);
            }
            finally
            {
                is.close();
            }
        }
        catch (IOException e)
        {
            Log.e(CLASS_TAG, "Cannot read config file " + file, e);
            return result;
        }

        for (String key : props.stringPropertyNames())
        {
            result.put(key, props.getProperty(key));
        }
        return result;
    }

    /**
     * @return The trimmed value of key in config when it is not empty, else defaultValue
     */
    public static String getConfigValue(final Map<String, String> config, final String key,
        final String defaultValue)
    {
        String value = (config == null || key == null) ? null : config.get(key);
        if (value == null || value.trim().length() == 0)
        {
            return defaultValue;
        }
        return value.trim();
    }

    /**
     * Returns the string resource as it stands: hidden strings are not decoded here.
     */
    public static String getDeobfuscatedString(final Context context, final int resId)
    {
        return context.getString(resId);
    }

    /**
     * @return The user agent of the system's WebView, else the http.agent property
     */
    public static String getBrowserUserAgent(final Context context)
    {
        try
        {
            return WebSettings.getDefaultUserAgent(context);
        }
        catch (RuntimeException e)
        {
            Log.w(CLASS_TAG, "No WebView user agent", e);
            return System.getProperty("http.agent");
        }
    }

    /**
     * @return length random characters from [A-Za-z0-9]
     */
    public static String getRandomString(final int length)
    {
        StringBuilder sb = new StringBuilder(length);
        for (int i = 0; i < length; i++)
        {
            sb.append(RANDOM_CHARS.charAt(RANDOM.nextInt(RANDOM_CHARS.length())));
        }
        return sb.toString();
    }

    /**
     * Returns the persistent client id of this installation, kept in private preferences. The
     * password is not used: the id is stored as it is.
     *
     * @param generateIfMissing Create and store a random UUID when there is no id yet
     * @return The id, or null when there is none
     */
    public static ClientUserId getClientUserId(final Context context, final String password,
        final boolean generateIfMissing)
    {
        SharedPreferences sp = context.getSharedPreferences(AppUtils.class.getName(), Context.MODE_PRIVATE);
        String id = sp.getString(CLIENT_USER_ID_KEY, null);
        if (id == null && generateIfMissing)
        {
            id = UUID.randomUUID().toString();
            if (!sp.edit().putString(CLIENT_USER_ID_KEY, id).commit())
            {
                id = null;
            }
        }
        return id == null ? null : new ClientUserId(id);
    }
}
