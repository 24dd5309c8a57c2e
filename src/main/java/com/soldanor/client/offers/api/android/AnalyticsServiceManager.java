package com.soldanor.client.offers.api.android;

import com.soldanor.client.offers.api.OffersService;
import com.soldanor.client.offers.api.RegionService;
import com.soldanor.client.offers.api.UserService;
import com.soldanor.client.offers.api.WalletService;

/**
 * Static manager for creating and caching AnalyticsService instances
 */
public final class AnalyticsServiceManager
{
    /**
     * So no one can instantiate an instance from outside
     */
    private AnalyticsServiceManager()
    {
    }


    /**
     * Each service is built on its first fetch and then cached for the life of the process. Later
     * configure calls never reach an instance that already exists.
     */
    private static OffersService s_offersService;
    private static UserService s_userService;
    private static WalletService s_walletService;
    private static RegionService s_regionService;

    private static String s_url;
    private static String s_userName;
    private static String s_password;

    /**
     * Sets the base url and credentials used when the service instances are created.
     * All Analytics service clients should use this class to retrieve the service
     * instances.  Doing so will ensure all of the services are using the same URL.
     *
     * @param url The base url to use for the services.  If it is null when a
     *  service is first fetched, an IllegalArgumentException is thrown.
     * @param userName auth user name
     * @param password auth password
     */
    public static void configure(String url, String userName, String password)
    {
        // These values apply only to services not yet fetched. Services fetched earlier keep the
        // URL and credentials they were built with.
        s_url = url;
        s_userName = userName;
        s_password = password;
    }

    /**
     * Use this to access the OfferService implementation.  @configure must be called
     * first
     */
    public static synchronized OffersService getOffersService() {
        // The check and creation run under the class lock, so concurrent callers get the same
        // instance. If the constructor throws on a null URL, nothing is cached, and a fetch after
        // configure can still succeed.
        if (s_offersService == null) {
            s_offersService = new OfferServiceImpl(s_url, s_userName, s_password);
        }

        return s_offersService;
    }

    /**
     * Use this to access the UserService implementation.  @configure must be called
     * first
     */
    public static synchronized UserService getUserService()
    {
        // Same lazy, cached creation as getOffersService.
        if (s_userService == null) {
            s_userService = new UserServiceImpl(s_url, s_userName, s_password);
        }

        return s_userService;
    }
    
    /**
     * Use this to access the WalletService implementation.  @configure must be called
     * first
     */
    public static synchronized WalletService getWalletService()
    {
        // Same lazy, cached creation as getOffersService.
        if (s_walletService == null) {
            s_walletService = new WalletServiceImpl(s_url, s_userName, s_password);
        }

        return s_walletService;
    }
    
    /**
     * Use this to access the RegionService implementation.  @configure must be called
     * first
     */
    public static synchronized RegionService getRegionService()
    {
        // Same lazy, cached creation as getOffersService.
        if (s_regionService == null) {
            s_regionService = new RegionServiceImpl(s_url, s_userName, s_password);
        }

        return s_regionService;
    }
}
