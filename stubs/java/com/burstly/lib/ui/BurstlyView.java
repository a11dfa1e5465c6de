/*
 * Stand-in for the ad SDK's ad view (the ad service is not part of this project). It keeps what it
 * is given; a request answers attemptingToLoad then didLoad, a precache answers didPrecacheAd,
 * both posted to the main thread, with a plain coloured placeholder as the ad.
 */
package com.burstly.lib.ui;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;

public class BurstlyView extends FrameLayout
{
    private static final String NETWORK = "placeholder";
    
    private final Handler m_handler = new Handler(Looper.getMainLooper());
    
    private String m_publisherId;
    private String m_zoneId;
    private String m_viewId;
    private int m_defaultSessionLife;
    private String m_pubTargetingParams;
    private IBurstlyAdListener m_listener;
    private boolean m_activityShown;
    
    public BurstlyView(Context context)
    {
        super(context);
    }
    
    /**
     * Gives a fixed string in this stub, while the SDK's own method reports its real version.
     */
    public static String getSDKVersion()
    {
        return "stand-in";
    }
    
    public void setPublisherId(String publisherId)
    {
        m_publisherId = publisherId;
    }
    
    public void setZoneId(String zoneId)
    {
        m_zoneId = zoneId;
    }
    
    public void setBurstlyViewId(String viewId)
    {
        m_viewId = viewId;
    }
    
    public void setDefaultSessionLife(int seconds)
    {
        m_defaultSessionLife = seconds;
    }
    
    public void resetDefaultSessionLife()
    {
        m_defaultSessionLife = 0;
    }
    
    public void setBurstlyAdListener(IBurstlyAdListener listener)
    {
        m_listener = listener;
    }
    
    public void setPubTargetingParams(String params)
    {
        m_pubTargetingParams = params;
    }
    
    public String getPubTargetingParams()
    {
        return m_pubTargetingParams;
    }
    
    public void sendRequestForAd()
    {
        m_handler.post(new Runnable() {
            
            @Override
            public void run()
            {
                if (m_listener != null)
                {
                    m_listener.attemptingToLoad(NETWORK);
                    showPlaceholder();
                    m_listener.didLoad(NETWORK, true);
                }
            }
        });
    }
    
    public void precacheAd()
    {
        m_handler.post(new Runnable() {
            
            @Override
            public void run()
            {
                if (m_listener != null)
                {
                    showPlaceholder();
                    m_listener.didPrecacheAd(NETWORK);
                }
            }
        });
    }
    
    public void destroy()
    {
        m_listener = null;
        removeAllViews();
    }
    
    public void onShowActivity()
    {
        m_activityShown = true;
    }
    
    public void onHideActivity()
    {
        m_activityShown = false;
    }
    
    public boolean isActivityShown()
    {
        return m_activityShown;
    }
    
    private void showPlaceholder()
    {
        if (getChildCount() == 0)
        {
            final float density = getResources().getDisplayMetrics().density;
            View ad = new View(getContext());
            ad.setBackgroundColor(Color.rgb(0x33, 0x66, 0xCC));
            addView(ad, new FrameLayout.LayoutParams((int) (320 * density), (int) (50 * density)));
        }
    }
}
