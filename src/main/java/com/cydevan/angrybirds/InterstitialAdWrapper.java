/*
 * Wraps one ad view for full-screen interstitial ads and reports each request's outcome to native
 * code through a single callback on the GL thread. A request precaches an ad, using the initial
 * zone for the first request and the subsequent zone afterwards. The caller either shows it later
 * or asks for it to play as soon as it is cached, and the auto-play flag carries that choice from
 * fetchAd to didPrecacheAd.
 */
package com.cydevan.angrybirds;

import android.os.Handler;

import com.burstly.lib.ui.BurstlyView;
import com.cydevan.ka3d.App;

public class InterstitialAdWrapper extends BurstlyAdWrapperBase
{
	private static final String INITIAL_ZONE_ID			= "0254966679047204719";
	private static final String INITIAL_ZONE_ID_HD		= "0254966679047204719";
	private static final String TEST_INITIAL_ZONE_ID	= "0750966279047204719";
	private static final String TEST_INITIAL_ZONE_ID_HD	= "0750966279047204719";
	
	private static final String SUBSEQUENT_ZONE_ID			= "0354966679047204719";
	private static final String SUBSEQUENT_ZONE_ID_HD		= "0354966679047204719";
	private static final String TEST_SUBSEQUENT_ZONE_ID		= "0850966279047204719";
	private static final String TEST_SUBSEQUENT_ZONE_ID_HD	= "0850966279047204719";
    
	private static final String VIEW_ID = "Burstly_Interstitial_Ad";
	
	/**
	 * Written on the UI thread just before precaching and read in didPrecacheAd, which clears it
	 * so only the request that set it auto-plays.
	 */
	private boolean m_autoPlayOnReceive = false;

	InterstitialAdWrapper(App instance, boolean useHDZones, long handle, boolean compiledWithTestAds)
	{
		super.initializeWith(instance, useHDZones, handle, compiledWithTestAds);
	}
	
	public void requestVideoAd()
	{
		log("Requesting interstitial.");
		this.fetchAd(false);
	}
	
	public void requestAndShowVideo()
	{
		log("Requesting insterstitial with autoplay.");
		this.fetchAd(true);
	}
	
	public void showVideoAd()
	{
		log("Showing interstitial.");
		this.playAd();
	}


	/**
	 * Completion with false is queued on the GL thread right after the show request, whether or
	 * not a view exists, so native code takes the play as the end of the request.
	 */
	private void playAd()
	{
		m_app.runOnUiThread(new Runnable()
			{
			public void run()
			{
				if(m_adView != null)
				{
					m_adView.sendRequestForAd();
				}
			}
		});

		m_app.runOnGLThread(new Runnable() 
		{
			public void run() 
			{
				onInterstitialAdRequestCompleted(m_handle, false);
			}
		});		
	}
	
	private void fetchAd(final boolean autoPlayOnReceive)
	{
		m_app.runOnUiThread(new Runnable()
		{
			public void run()
			{
				// A new view starts on the initial zone; each later request retargets the existing
				// view to the subsequent zone.
				if(m_adView == null)
				{
					m_adView = new BurstlyView(m_app);  
					m_PubTargetGivenToView = false;
					
					m_adView.setPublisherId("YOUR_BURSTLY_PUBLISHER_ID");
					log("Using initial zone id.");
					m_adView.setZoneId(USE_TEST_ZONES() ? (m_IsHDDevice ? TEST_INITIAL_ZONE_ID : TEST_INITIAL_ZONE_ID_HD) : (m_IsHDDevice ? INITIAL_ZONE_ID : INITIAL_ZONE_ID_HD));
		
					m_adView.setBurstlyViewId(VIEW_ID);
		
					m_adView.setBurstlyAdListener(InterstitialAdWrapper.this);
				}
				else
				{
					log("Using subsequent zone id.");
					m_adView.setZoneId(USE_TEST_ZONES() ? (m_IsHDDevice ? TEST_SUBSEQUENT_ZONE_ID : TEST_SUBSEQUENT_ZONE_ID_HD) : (m_IsHDDevice ? SUBSEQUENT_ZONE_ID : SUBSEQUENT_ZONE_ID_HD));
				}
				
				if(!m_PubTargetGivenToView && m_PubTarget != null && m_PubTarget.length() > 0 )
				{
					log("Setting app presence targeting params:" + m_PubTarget );
					
					m_PubTargetGivenToView = true;
					m_adView.setPubTargetingParams( m_PubTarget );
				}

				// Stored before precacheAd so the flag is in place when didPrecacheAd fires.
				m_autoPlayOnReceive = autoPlayOnReceive;
				m_adView.precacheAd();
			}
		});
	}
	
	
	
	@Override
	public void didPrecacheAd(String network)
	{
		log("Interstitial ready.");

		// If this was an automatic play request, play the ad after a short delay.
		if(m_autoPlayOnReceive)
		{
			m_autoPlayOnReceive = false;
			// The Handler posts to the looper of the thread running this callback, and playAd then
			// hops to the UI thread; success is not reported here because playAd sends its own
			// completion.
			new Handler().postDelayed(new Runnable() {public void run() {playAd();}}, 500);
		}
		else	// Automatic play not set, ad is waiting for play request from user, let native side know processing of request is finished.
		{
			m_app.runOnGLThread(new Runnable() 
			{
				public void run() 
				{
					onInterstitialAdRequestCompleted(m_handle, true); // Request completed, let native side know it was successful.
				}
			});
		}
	}

	@Override
	public void failedToDisplayAds()
	{
		log("Failed to get an interstitial.");
		
		m_app.runOnGLThread(new Runnable() 
		{
			public void run() 
			{
				onInterstitialAdRequestCompleted(m_handle, false); // Request completed but was unsuccessful.
			}
		});
	}

	@Override
	public void requestThrottled(int timeout)
	{
		log("Interstitial request throttled.");
		
		m_app.runOnGLThread(new Runnable() 
		{
			public void run() 
			{
				onInterstitialAdRequestCompleted(m_handle, false); // Request was throttled, the result is similar to if it had failed for other reasons.
			}
		});
	}

    /**
     * Receives true only from didPrecacheAd on a request without auto-play; playing, failure and
     * throttling all report false.
     */
    protected native void onInterstitialAdRequestCompleted(long handle, boolean result);

}
