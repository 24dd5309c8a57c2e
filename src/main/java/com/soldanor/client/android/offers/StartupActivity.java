package com.soldanor.client.android.offers;

import android.os.Bundle;
import android.view.View;
import android.view.Window;

import com.soldanor.client.android.offers.logging.Schema;

/**
 * First activity displayed.  Shows the splash screen, then directs the user toward
 * the terms, the account screens or the Offers Tab activity.
 */
public class StartupActivity extends BaseActivity implements View.OnClickListener
{
    private Runnable m_advanceRunnable;
    /**
     * Set on the first advance so that a splash tap and the delayed runnable cannot both route the
     * user and finish.
     */
    private boolean m_hasAdvanced;
    
    /** 
     * Called when the activity is first created. 
     */
    @Override
    public void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        boolean showSplashScreen = m_appEngine.getShowSplash();
        long splashDelay = m_appEngine.getSplashDelay();
        
        if(showSplashScreen)
        {
            setContentView(R.layout.splash);
            m_advanceRunnable = new Runnable()
            {
                @Override
                public void run()
                {
                    advance();
                }
            };
            View splashView = findViewById(R.id.splash_image_view);
            splashView.setOnClickListener(this);
            // Runs advance on the UI thread after splashDelay milliseconds, e.g. 3000 gives three
            // seconds of splash unless tapped first.
            splashView.postDelayed(m_advanceRunnable, splashDelay);
        }
        else
        {
            advance();
        }
    }

    @Override
    protected void onDestroy()
    {
        // Leaving during the splash delay, by back for one, drops the pending advance.
        if(m_advanceRunnable != null)
        {
            findViewById(R.id.splash_image_view).removeCallbacks(m_advanceRunnable);
        }
        super.onDestroy();
    }

    @Override
    public Schema.Page getLogPage()
    {
        return Schema.Page.STARTUP;
    }

    @Override
    public void onClick(View v)
    {
        // Removes the pending delayed advance before advancing, so the tap alone does the routing.
        findViewById(R.id.splash_image_view).removeCallbacks(m_advanceRunnable);
        advance();
    }
    
    /**
     * Routing order: terms not accepted goes to terms. Accepted with no user id goes to the
     * welcome screen. A user whose home regions are null or empty goes to user details. Everything
     * else goes to today's deals. Logs are flushed only once terms are accepted.
     */
    private void advance()
    {
        if(!m_hasAdvanced)
        {
            m_hasAdvanced = true;
            
                // show correct activity depending on terms/user state
                UserPrefs userPrefs = UserPrefs.getInstance();
                userPrefs.load(this);
                if(UserPrefs.getInstance().getIsTermsAccepted())
                {
                    m_appEngine.flushLogs();
                    // user must log in or create account
                    if(null == userPrefs.getUserId()) 
                    {
                        // show the new user welcome dialog
                        m_appEngine.showAccountWelcome();
                    }
                    // else, if we need to collect home regions from the user
                    else if((null != m_appEngine.getCurrentUser()) && 
                        ((null == m_appEngine.getCurrentUser().getHomeRegions()) ||
                        (m_appEngine.getCurrentUser().getHomeRegions().size() == 0)))
                    {
                        // show the user details screen
                        m_appEngine.showAccountUserDetails();
                    }
                    else
                    {
                        m_appEngine.showOffersTab(OffersTabActivityGroup.TODAYS_DEALS_ACTIVITY_ID);
                    }
                }
                else
                {
                    // show the terms
                    m_appEngine.showAccountTerms();
                }
            // Called on every routed path, so the startup screen does not stay in the back stack.
            finish();
        }  
    }

}
