package com.cydevan.angrybirds;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.RelativeLayout;

import com.burstly.lib.ui.BurstlyView;
import com.cydevan.ka3d.App;

/**
 * Wraps a Burstly banner. View work is always posted to the UI thread, and calls into the native
 * core are always posted to the GL thread.
 */
public class BannerAdWrapper extends BurstlyAdWrapperBase implements Animation.AnimationListener
{
    /**
     * Production zones, picked in request() by the HD flag when test zones are off.
     */
    private static final String ZONE_ID_HD = "YOUR_ZONE_ID";
    private static final String ZONE_ID = "YOUR_ZONE_ID";

    /**
     * Test zones, picked instead of the production ones when the first wrapper was created with
     * bUseTestZones set.
     */
    private static final String TEST_ZONE_ID_HD = "YOUR_TEST_ZONE_ID";
    private static final String TEST_ZONE_ID = "YOUR_TEST_ZONE_ID";
    
    // Identification of the view, for logging purposes etc.
    private static final String VIEW_ID = "Burstly_Banner_Ad";
    
    // Banner show and hide animations
    private Animation m_startAnimation;
    private Animation m_endAnimation;
    
    /**
     * Only the first wrapper of any kind sets the shared static state. For later ones, app,
     * bIsHDDevice, handle and bUseTestZones are ignored.
     */
    BannerAdWrapper(App app, boolean bIsHDDevice, long handle, boolean bUseTestZones)
    {
        // Setup the base members etc..
        super.initializeWith(app, bIsHDDevice, handle, bUseTestZones);
    }
    
    /**
     * Does nothing until request() has created the view, or after destroy() has cleared it. The
     * view is added to the root group unless it is there already.
     */
    public void show()
    {
        // Shows the banner.
        log("Show banner.");
        
        // Run on the UI thread.
        m_app.runOnUiThread(new Runnable() {
            
            @Override
            public void run()
            {
                
                if (m_adView != null)
                {
                    // Show the banner.
                    if (m_adView.getParent() == null)
                    {
                        m_app.m_rootViewGroup.addView(m_adView);
                    }
                    
                    // The SDK is told the view is shown before it becomes visible.
                    m_adView.onShowActivity();
                    m_adView.setVisibility(View.VISIBLE);
                }
                
            }
        });
    }
    
    /**
     * Only a visible banner is removed, so the native core gets one hidden notification per
     * visible-to-gone change and none for repeated calls.
     */
    public void hide()
    {
        // Hides the banner.
        log("hide() Hide banner.");
        
        m_app.runOnUiThread(new Runnable() {
            
            @Override
            public void run()
            {
                
                if (m_adView != null)
                {
                    // Only hide the banner if it is currently visible.
                    if (m_adView.getVisibility() == View.VISIBLE)
                    {
                        // Undoes the session life set in request() before the view leaves the
                        // screen.
                        m_adView.resetDefaultSessionLife();
                        
                        m_adView.setVisibility(View.GONE);
                        m_adView.onHideActivity();
                        m_app.m_rootViewGroup.removeView(m_adView);
                        
                        log("hide() Hiding banner.");
                        // The native callback runs on the GL thread, like every other notification
                        // to the core.
                        m_app.runOnGLThread(new Runnable() {
                            
                            @Override
                            public void run()
                            {
                                
                                // Notify the C++ game core that the banner was hidden.
                                onBannerAdWasHidden(m_handle);
                                
                            }
                        });
                    }
                    else
                    {
                        log("hide() Already hidden.");
                    }
                }
            }
        });
    }
    
    /**
     * Creates the view on the first request and reuses it afterwards. Each call asks the SDK for a
     * new ad into the same view.
     */
    public void request()
    {
        // Request the banner.
        log("Requesting banner.");
        
        m_app.runOnUiThread(new Runnable() {
            
            @Override
            public void run()
            {
                
                if (m_adView == null)
                {
                    // Create new ad view.
                    m_adView = new BurstlyView(m_app);
                    // A fresh view has not received the targeting string yet, even if an earlier
                    // view did.
                    m_PubTargetGivenToView = false;
                    
                    // Set publisher and zone ids
                    m_adView.setPublisherId(m_IsHDDevice ? PUBLISHER_ID_HD : PUBLISHER_ID);
                    if(USE_TEST_ZONES())
                    {
                        m_adView.setZoneId(m_IsHDDevice ? TEST_ZONE_ID_HD : TEST_ZONE_ID);
                    }
                    else
                    {
                        m_adView.setZoneId(m_IsHDDevice ? ZONE_ID_HD : ZONE_ID);
                    }
                    m_adView.setBurstlyViewId(VIEW_ID);
                    
                    // Set ad holding session lifetime.
                    m_adView.setDefaultSessionLife(30);
                    
                    // Set ad listener to listen for ad requests etc..
                    m_adView.setBurstlyAdListener(BannerAdWrapper.this);
                    
                    // Place the banner in the top right corner.
                    final RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.MATCH_PARENT); // Fill parent by default, this
                                                                  // is over ridden in the
                                                                  // attemptingToLoad() method
                    params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                    params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                    // The MATCH_PARENT size is only a placeholder. attemptingToLoad() replaces it
                    // before each network load.
                    m_adView.setLayoutParams(params);
                    
                    // Hide the ad until it is loaded.
                    m_adView.setVisibility(View.GONE);
                }
                
                // The targeting string arrives asynchronously. Requests made before it arrives go
                // out without it, and the first request after it arrives attaches it once to this
                // view.
                if (m_PubTargetGivenToView == false && m_PubTarget != null && m_PubTarget.length() > 0)
                {
                    log("Setting app presence targeting params:" + m_PubTarget);

                    m_PubTargetGivenToView = true;
                    m_adView.setPubTargetingParams(m_PubTarget);
                }
                
                // Request ad.
                m_adView.sendRequestForAd();
                
            }
        });
        
    }
    
    /**
     * Sizes the view for the network about to load. The top-right alignment must be repeated
     * because new params replace all rules.
     */
    @Override   // public void attemptingToLoad() from BurstlyAdWrapperBase
    public void attemptingToLoad(String network)
    {
        log("IBurstlyAdListener::attemptingToLoad()");
        
        // Correct the width for the millennial network.
        RelativeLayout.LayoutParams params;
        
        if (network.equals("millennial"))
        {
            // Override basic layout params. Width 320dp, height automatic.
            final int px = (int) (320 * m_app.getResources().getDisplayMetrics().density);
            params = new RelativeLayout.LayoutParams(px, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        else
        {
            // Just wrap both width and height.
            params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        
        // Place the banner in the top right corner.
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        
        // Set the updated layout params.
        m_adView.setLayoutParams(params);
        
    }
    
    /**
     * Reports success whatever the value of displayedAd.
     */
    @Override   // public void didLoad() from BurstlyAdWrapperBase
    public void didLoad(String network, boolean displayedAd)
    {
        log("Banner ready.");
        
        // Notify the C++ game core that an ad is ready.
        m_app.runOnGLThread(new Runnable() {
            
            @Override
            public void run()
            {
                
                onBannerAdRequestCompleted(m_handle, true);
            }
        });
    }
    
    @Override   // public void didPrecacheAd() from BurstlyAdWrapperBase
    public void didPrecacheAd(String network)
    {
        log("IBurstlyAdListener::didPrecacheAd()");
        
        // No need to do anything here.
    }
    
    @Override   // public void failedToDisplayAds() from BurstlyAdWrapperBase
    public void failedToDisplayAds()
    {
        log("Failed to receive a banner.");
        
        // Notify the C++ game core that the ad-request failed.
        m_app.runOnGLThread(new Runnable() {
            
            @Override
            public void run()
            {
                
                onBannerAdRequestCompleted(m_handle, false);
            }
        });
    }
    
    /**
     * The throttle interval is ignored. The core sees this the same as a failed request.
     */
    @Override   // public void requestThrottled() from BurstlyAdWrapperBase
    public void requestThrottled(int iIntervalInSeconds)
    {
        log("Banner request throttled.");
        
        // Notify the C++ game core that the ad-request failed.
        m_app.runOnGLThread(new Runnable() {
            
            @Override
            public void run()
            {
                
                onBannerAdRequestCompleted(m_handle, false);
            }
        });
        
    }
    
    /**
     * The animation is identified by reference. Any animation other than m_startAnimation is
     * treated as the hiding one.
     */
    @Override
    public void onAnimationEnd(Animation a)
    {
        // animation is done
        if (m_adView != null)
        {
            if (a == m_startAnimation)
            {
                log("Banner start animation done.");
                
                m_startAnimation = null;
                
                // Sets the session life back to the same 30 that request() uses.
                m_adView.setDefaultSessionLife(30);
            }
            else
            {
                log("Banner hiding animation done.");
                
                m_endAnimation = null;
            }
        }
    }
    
    @Override
    public void onAnimationRepeat(Animation a)
    {}
    
    @Override
    public void onAnimationStart(Animation a)
    {}
    
    /**
     * The handle is the one given to the first wrapper ever created, because m_handle is static.
     */
    private native void onBannerAdRequestCompleted(long handle, boolean succeeded);
    
    private native void onBannerAdWasHidden(long handle);
}
