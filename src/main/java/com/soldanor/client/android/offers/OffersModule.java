/*
 * A Guice module that binds the four remote offer service interfaces to their Android
 * implementations. It also supplies each implementation with its connection settings as annotated
 * string constants. All four services get the same URL, user name and password, read from
 * AppSettings when configure runs. The public constructor requires the settings object, and
 * setParameter does the per-annotation constant binding.
 */
package com.soldanor.client.android.offers;

import com.soldanor.client.offers.api.OffersService;
import com.soldanor.client.offers.api.RegionService;
import com.soldanor.client.offers.api.UserService;
import com.soldanor.client.offers.api.WalletService;
import com.soldanor.client.offers.api.android.OfferServiceImpl;
import com.soldanor.client.offers.api.android.RegionServiceImpl;
import com.soldanor.client.offers.api.android.UserServiceImpl;
import com.soldanor.client.offers.api.android.WalletServiceImpl;

import java.lang.annotation.Annotation;

import roboguice.config.AbstractAndroidModule;

/**
 * Binds remote service implementations to their consumers to support dependency injection.
 */
public final class OffersModule extends AbstractAndroidModule 
{
    private final AppSettings m_appSettings;
    
    // ///////////////////////////////////////////////////////////////////////////
    // Construction
    // ///////////////////////////////////////////////////////////////////////////
    
    private OffersModule()
    {
        // Keeps construction without settings from outside code; instances made elsewhere go
        // through the checked constructor.
        m_appSettings = null;
    }
    
    public OffersModule(AppSettings appSettings)
    {
        // Failing here, rather than in configure, reports missing settings when the module is
        // built.
        if(appSettings == null)
            throw new IllegalArgumentException("appSettings cannot be null!");
        
        m_appSettings = appSettings;
    }
    
    @Override
    protected void configure() 
    {
        // The URL is converted with toString, so getOffersServiceUrl must not return null when
        // configure runs.
        bind(OffersService.class).to(OfferServiceImpl.class);
        setParameter(OfferServiceImpl.URL.class, m_appSettings.getOffersServiceUrl().toString());
        setParameter(OfferServiceImpl.UserName.class, m_appSettings.getOffersUsername());
        setParameter(OfferServiceImpl.Password.class, m_appSettings.getOffersPassword());
        
        bind(UserService.class).to(UserServiceImpl.class);
        setParameter(UserServiceImpl.URL.class, m_appSettings.getOffersServiceUrl().toString());
        setParameter(UserServiceImpl.UserName.class, m_appSettings.getOffersUsername());
        setParameter(UserServiceImpl.Password.class, m_appSettings.getOffersPassword());
        
        bind(WalletService.class).to(WalletServiceImpl.class);
        setParameter(WalletServiceImpl.URL.class, m_appSettings.getOffersServiceUrl().toString());
        setParameter(WalletServiceImpl.UserName.class, m_appSettings.getOffersUsername());
        setParameter(WalletServiceImpl.Password.class, m_appSettings.getOffersPassword());
        
        bind(RegionService.class).to(RegionServiceImpl.class);
        setParameter(RegionServiceImpl.URL.class, m_appSettings.getOffersServiceUrl().toString());
        setParameter(RegionServiceImpl.UserName.class, m_appSettings.getOffersUsername());
        setParameter(RegionServiceImpl.Password.class, m_appSettings.getOffersPassword());
    }
    
    // ///////////////////////////////////////////////////////////////////////////
    // Protected API
    // ///////////////////////////////////////////////////////////////////////////
    
    protected void setParameter(Class<? extends Annotation> clazz, String value) 
    {
        // Binds the string as a constant for injection points marked with clazz. For example, a
        // member annotated with OfferServiceImpl.URL receives the service URL string.
        bindConstant().annotatedWith(clazz).to(value);
    }
}
