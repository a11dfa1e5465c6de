package com.cydevan.angrybirds;

import android.content.Intent;
import android.util.Log;

import com.burstly.lib.apptracking.AppTrackingManager;
import com.burstly.lib.apptracking.IAppTrackingListener;
import com.burstly.lib.constants.ProjectProperties;
import com.burstly.lib.ui.AdSize;
import com.burstly.lib.ui.BurstlyView;
import com.burstly.lib.ui.IBurstlyAdListener;
import com.burstly.lib.util.LoggerExt;
import com.cydevan.ka3d.App;
import com.cydevan.ka3d.IActivityListener;

/**
 * Shared base for the Burstly wrappers. The app, flags, handle, density and targeting string are
 * static and set once by the first wrapper constructed.
 */
public class BurstlyAdWrapperBase implements IActivityListener, IBurstlyAdListener, IAppTrackingListener
{
    // Identification of the organization and the application.
    protected static final String ORGANIZATION_ID = "YOUR_ORGANIZATION_ID";
    
    // Identification of the organization and the application channel.
    protected static final String PUBLISHER_ID_HD = "YOUR_PUBLISHER_ID";
    protected static final String PUBLISHER_ID = "YOUR_PUBLISHER_ID";
    
    /**
     * One flag drives the test zones, this class's logging and the SDK's own logging.
     */
    private static boolean m_USE_TEST_ADS = false;
    
    // Whether logging output is enabled for the current package.
    protected static final boolean ENABLE_LOGGING()
    {
        return m_USE_TEST_ADS;
    }
    
    // This method will determine do we want to display test advertisements or the real ads.
    protected static final boolean USE_TEST_ZONES()
    {
        return m_USE_TEST_ADS; // TEST_ZONES will be used instead of the
                               // for production used PRODUCTION Zones.
    }
    
    // To Enable or disable from Burstly SDK's side the logging that they are doing. Controlled
    // through com.burstly.lib.util.LoggerExt.getInstance().setLogLevel(int level);
    protected static final boolean ENABLE_BURSTLY_LOGGING()
    {
        return m_USE_TEST_ADS;
    }
    
    // Application used from within Java.
    protected static App m_app = null;
    
    // Boolean for if this is HD device or not.
    protected static boolean m_IsHDDevice = false;
    
    // Allow derived classes to access this member.
    protected BurstlyView m_adView;
    
    /**
     * Holds 0 until the first wrapper has been initialized, so getAdScalingDensity() returns 0
     * before that.
     */
    private static float m_density;
    
    private static boolean m_StaticInitializationDone = false;
    /**
     * Static, so every wrapper reports to the native object of the first wrapper.
     */
    protected static long m_handle;
    /**
     * Shared by all wrappers. m_PubTargetGivenToView is per instance, so each view is given the
     * string once.
     */
    protected static String m_PubTarget;
    protected boolean m_PubTargetGivenToView = false;
    
    public static float getAdScalingDensity()
    {
        return m_density;
    }
    
    protected final void initializeWith(App app, boolean bIsHDDevice, long handle, boolean bUseTestZones)
    {
        // Common initialization.
        staticInitialization(app, bIsHDDevice, handle, bUseTestZones);
        
        log(getClass().getSimpleName() + " created, using " + (bIsHDDevice ? "HD" : "NON-HD") + " ad channel.");
    }
    
    /**
     * Runs its body only once per process. Only the first wrapper is registered for activity
     * events, so onResume and onPause reach only that wrapper's view.
     */
    private final void staticInitialization(App app, boolean bIsHDDevice, long handle, boolean bUseTestZones)
    {
        if (m_StaticInitializationDone == false)
        {
            // Set before the first log call, so that call already follows the test flag.
            m_USE_TEST_ADS = bUseTestZones;
            
            m_app = app;
            
            // Boolean for if this is HD device or not.
            m_IsHDDevice = bIsHDDevice;
            
            // Assign also handle to c++ core game.
            m_handle = handle;
            
            // Register as an activity listener to follow the event messages.
            m_app.registerActivityListener(this);
            
            // Cache the scaling density here for later use.
            m_density = m_app.getResources().getDisplayMetrics().density;
            
            // Set before the posted setup runs, so a second wrapper created in the meantime does
            // not post the setup again.
            m_StaticInitializationDone = true;
            
            log(USE_TEST_ZONES() ? "Using TEST zones" : "Using PRODUCTION Zones");
            
            // Set up the Ad framework.
            m_app.runOnUiThread(new Runnable() {
                
                @Override
                public void run()
                {
                    
                    // Init propeties
                    ProjectProperties.initProperties(m_app.getApplicationContext());
                    
                    // Setup logging.
                    log("Setting Burstly logging to: " + ENABLE_BURSTLY_LOGGING());
                    if (ENABLE_BURSTLY_LOGGING())
                    {
                        // Show extra Burstly logging
                        LoggerExt.getInstance().setLogLevel(Log.DEBUG);
                    }
                    else
                    {
                        // ASSERT level keeps the SDK quiet except for assert-level messages.
                        LoggerExt.getInstance().setLogLevel(Log.ASSERT);
                    }
                    
                    log("ADS, BURSTLY SDK USED, version: " + BurstlyView.getSDKVersion());
                    
                    // Init the Burstly ad decorator.
                    log("Initializing Burstly Decorator");
                    BurstlyDecorator.init(m_app.getApplicationContext());
                    
                    // Query for application presence related targeting parameters. Give them with
                    // each ad request.
                    log("Requesting app presence based targeting from Burstly. AppTrackingManager.getPubTargetingStringAsync()");
                    
                    // The result arrives later in getPubTargetingStringComplete(). m_PubTarget
                    // stays null until then.
                    AppTrackingManager.getPubTargetingStringAsync(m_app, ORGANIZATION_ID, BurstlyAdWrapperBase.this);
                }
            });
        }
        
    }
    
    // Destroys the ad view.
    public void destroy()
    {
        log("Destroying the ad wrapper.");
        
        m_app.runOnUiThread(new Runnable() {
            
            @Override
            public void run()
            {
                
                if (m_adView != null)
                {
                    m_app.m_rootViewGroup.removeView(m_adView);
                    m_adView.destroy();
                    m_adView = null;
                }
                
            }
        });
    }
    
    @Override
    public void onResume()
    {
        if (m_adView != null)
        {
            m_adView.onShowActivity();
        }
    }
    
    @Override
    public void onPause()
    {
        if (m_adView != null)
        {
            m_adView.onHideActivity();
        }
    }
    
    @Override
    public synchronized void onDestroy()
    {
        destroy();
    }
    
    @Override
    public void onNewIntent(Intent intent)
    {
    }
    
    @Override // public void getPubTargetingStringComplete(String sPubTarget) from
              // IAppTrackingListener
    public void getPubTargetingStringComplete(String sPubTarget)
    {
        log("Ad targeting string received:" + sPubTarget);
        
        // Store the received target string for later use.
        m_PubTarget = sPubTarget;
    }
    
    @Override   // public void adNetworkDismissFullScreen(String network) from IBurstlyAdListener
    public void adNetworkDismissFullScreen(String network)
    {
        
    }
    
    @Override   // public void adNetworkPresentFullScreen(String network) from IBurstlyAdListener
    public void adNetworkPresentFullScreen(String network)
    {
        
    }
    
    @Override   // public void adNetworkWasClicked(String network) from IBurstlyAdListener
    public void adNetworkWasClicked(String network)
    {
        
    }
    
    @Override   // public void attemptingToLoad() from IBurstlyAdListener
    public void attemptingToLoad(String network)
    {
        
    }
    
    @Override   // public void didLoad() from IBurstlyAdListener
    public void didLoad(String network, boolean displayedAd)
    {
        
    }
    
    @Override   // public void didPrecacheAd() from IBurstlyAdListener
    public void didPrecacheAd(String network)
    {
        log("WARNING: should override this method didPrecacheAd() in subclass");
    }
    
    @Override   // public void failedToDisplayAds() from IBurstlyAdListener
    public void failedToDisplayAds()
    {
        log("WARNING: should override this method failedToDisplayAds() in subclass");
    }
    
    @Override   // public void failedToLoad() from IBurstlyAdListener
    public void failedToLoad(String network)
    {
        
    }
    
    @Override   // public void finishRequestToServer() from IBurstlyAdListener
    public void finishRequestToServer()
    {
        
    }
    
    @Override   // public void requestThrottled() from IBurstlyAdListener
    public void requestThrottled(int iIntervalInSeconds)
    {
        log("WARNING: should override this method requestThrottled() in subclass");
    }
    
    @Override   // public void startRequestToServer() from IBurstlyAdListener
    public void startRequestToServer()
    {
        
    }
    
    @Override   // public void onCollapse() from IBurstlyRichMedia
    public void onCollapse()
    {
        log("BurstleAdWrapperBase::onCollapse()");
    }
    
    @Override   // public void onExpand(boolean aFullScreenMode) from IBurstlyRichMedia
    public void onExpand(boolean aFullScreenMode)
    {
        log("BurstleAdWrapperBase::onExpand()");
    }
    
    @Override   // public void onHide() from IBurstlyRichMedia
    public void onHide()
    {
        log("BurstleAdWrapperBase::onHide()");
    }
    
    @Override   // public void onShow() from IBurstlyRichMedia
    public void onShow()
    {
        log("BurstleAdWrapperBase::onShow()");
    }
    
    @Override   // public void viewDidChangeSize(AdSize oldSize, AdSize newSize) from
                // IBurstlyRichMedia
    public void viewDidChangeSize(AdSize oldSize, AdSize newSize)
    {
        log("IBurstlyRichMedia::viewDidChangeSize()");
    }
    
    // Console logging.
    protected void log(String aMessage)
    {
        if (ENABLE_LOGGING())
        {
            Log.i(getClass().getSimpleName(), aMessage);
        }
    }
    
}
