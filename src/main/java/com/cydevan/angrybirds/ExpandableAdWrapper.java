/*
 * Wraps one ad view that shows an expandable ad and relays its lifecycle to native code, always
 * posting native callbacks to the GL thread. requestAd builds the view on first use and precaches
 * an ad, and readiness or failure is reported natively. showAd attaches the view at the top right
 * of the app's root layout, asks it to show, and arms two waiting flags and a 20-second timer.
 * Expand and hide can arrive from either of two listener interfaces, so the shared flags let only
 * the first report of each through, and the timer reports the ad hidden if neither came.
 */
package com.cydevan.angrybirds;

import android.os.Handler;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.burstly.lib.component.networkcomponent.jumptap.IJTOrmmaCallback;
import com.burstly.lib.component.networkcomponent.jumptap.JumptapAdaptor;
import com.burstly.lib.ui.BurstlyView;
import com.cydevan.ka3d.App;

public class ExpandableAdWrapper extends BurstlyAdWrapperBase
{
	private static final String ZONE_ID			= "0154966679047204719";
	private static final String TEST_ZONE_ID	= "0650966279047204719";

	private static final String ZONE_ID_HD			= "0154966679047204719";
	private static final String TEST_ZONE_ID_HD		= "0650966279047204719";
		
	private static final String VIEW_ID = "Burstly_Expandable_Ad";
	
	private static final int EXPANDABLE_PLAYREQUEST_TIMEOUT_SECONDS_TO_WAIT = 20;	// Seconds to wait for Expandable ad show request to timeout

	/**
	 * Set on each play and cleared by the first expand report from either listener; while true, an
	 * expand is still owed to native code.
	 */
	private boolean waitingForOnExpandCallback = false;
	/**
	 * Set on each play and cleared by the first hide report or by the timeout, so native code gets
	 * at most one hidden notification per play.
	 */
	private boolean waitingForOnHideCallback = false;	
	/**
	 * Created inside a UI-thread runnable in playAd, so its delayed task runs on the UI looper;
	 * kept so the next play can cancel a pending timeout.
	 */
	private Handler expandablePlayRequestTimeoutHandler = null;
	
	ExpandableAdWrapper(App instance, boolean useHDZones, long handle, boolean compiledWithTestAds)
	{
		super.initializeWith(instance, useHDZones, handle, compiledWithTestAds);
	}
	
	public void requestAd()
	{
		log("Requesting expandable.");
		this.fetchAd();		
	}
	
	public void showAd()
	{
		log("Show expandable.");
		this.playAd();
	}

	private void playAd()
	{
		log("playAd()");
		
		m_app.runOnUiThread(new Runnable() 
		{
			public void run() 
			{
				log("playAd() run");
				
				if(m_adView != null)
				{
					waitingForOnExpandCallback	= true;
					waitingForOnHideCallback	= true;
					
					// Start timeout watch on ad request. An earlier play's watch is cancelled first.
					if(expandablePlayRequestTimeoutHandler != null)
					{
						expandablePlayRequestTimeoutHandler.removeCallbacksAndMessages(null);
					}
					expandablePlayRequestTimeoutHandler = new Handler();
					// Fires after 20 * 1000 = 20000 ms; the timeout handler acts only if neither
					// expand nor hide has arrived by then.
					expandablePlayRequestTimeoutHandler.postDelayed(new Runnable() 
					{
						public void run() 
						{
							expandablePlayRequestTimeOut();
						}
					}, EXPANDABLE_PLAYREQUEST_TIMEOUT_SECONDS_TO_WAIT*1000/* ms */);										
			
					// Layout params define the adView size (wrap content)
					RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
							RelativeLayout.LayoutParams.WRAP_CONTENT,
							RelativeLayout.LayoutParams.WRAP_CONTENT);
					
					layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
					layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
					m_adView.setLayoutParams(layoutParams);
					
					// A view may have only one parent, and addView throws if it already has one,
					// so a view left attached by an earlier play is detached first.
					ViewGroup parentGroup = (ViewGroup) m_adView.getParent();
					
					if(parentGroup != null)
					{
						parentGroup.removeView(m_adView);
					}
					
					m_app.m_rootViewGroup.addView(m_adView);
					m_adView.setFocusable(false);
					
					log("m_adView.sendRequestForAd()");
					m_adView.sendRequestForAd();
				}
			}
		});		
	}
		
	/**
	 * Runs on the UI thread; the view and its listeners are made once and reused by later
	 * requests, while each call precaches a new ad.
	 */
	private void fetchAd()
	{
		log("fetchAd()");
		
		m_app.runOnUiThread(new Runnable()
		{
			public void run()
			{
				log("fetchAd() on UI Thread");
				
				if(m_adView == null)
				{
					log("fetchAd() new BurstlyView");
				
					m_adView = new BurstlyView(m_app);  
					m_PubTargetGivenToView = false;
									
					m_adView.setPublisherId("YOUR_BURSTLY_PUBLISHER_ID");
					m_adView.setZoneId(USE_TEST_ZONES() ? (m_IsHDDevice ? TEST_ZONE_ID : TEST_ZONE_ID_HD) : (m_IsHDDevice ? ZONE_ID : ZONE_ID_HD));
					// Expand and hide from the ORMMA path arrive through this listener, keyed by
					// the same view id set below, alongside the rich media callbacks on this
					// class.
					JumptapAdaptor.addJTOrmmaListener(VIEW_ID, new ExpandableListener(ExpandableAdWrapper.this));
		
					m_adView.setBurstlyViewId(VIEW_ID);
		
					m_adView.setBurstlyAdListener(ExpandableAdWrapper.this);
				}
				// Targeting is applied at most once per view and only for a non-empty string; a
				// later value is not passed to an already-targeted view.
				if(!m_PubTargetGivenToView && m_PubTarget != null && m_PubTarget.length() > 0 )
				{
					log("Setting app presence targeting params:" + m_PubTarget );
					
					m_PubTargetGivenToView = true;
					m_adView.setPubTargetingParams( m_PubTarget );
				}

				m_adView.precacheAd();
			}
		});
	}
	
	@Override
	public void didPrecacheAd(String network)
	{
		log("Expandable is ready.");
		
		m_app.runOnGLThread(new Runnable() 
		{
			public void run() 
			{	
				onExpandableAdReady(m_handle);
			}
		});		
	}

	@Override
	public void failedToDisplayAds()
	{
		log("Failed to receive an expandable.");
		
		m_app.runOnGLThread(new Runnable() 
		{
			public void run() 
			{
				onExpandableAdRequestFailed(m_handle);
			}
		});
	}

	/**
	 * Takes the view off the root layout and reports the throttled request to native code as a
	 * failure; the timeout argument is not used.
	 */
	@Override
	public void requestThrottled(int timeout)
	{
		log("Expandable play request throttled.");
        if (m_adView != null)
        {
        	m_app.m_rootViewGroup.removeView(m_adView);
        }
		m_app.runOnGLThread(new Runnable() 
		{
			public void run() 
			{
				onExpandableAdRequestFailed(m_handle);
			}
		});
	}

	@Override
	public void onCollapse()
	{
		log("IBurstlyRichMedia::onCollapse() Expandable collapsed.");
	}

	/**
	 * Only the first expand after a play is reported, whichever of this method or the listener's
	 * onExpand comes first; aFullScreenMode is ignored.
	 */
	@Override
	public void onExpand(boolean aFullScreenMode)
	{
		log("IBurstlyRichMedia::onExpand() Expandable expanded.");
		
		if(waitingForOnExpandCallback)
		{
			waitingForOnExpandCallback = false;
			
			m_app.runOnGLThread(new Runnable() 
			{
				public void run() 
				{
					onExpandableAdWillExpand(m_handle);
				}
			});
		}
	}

	/**
	 * The view is removed on the UI thread before the GL-thread hop, so the removal is done before
	 * native code hears the ad was hidden.
	 */
	@Override
	public void onHide()
	{
		log("IBurstlyRichMedia::onHide() Expandable was hidden.");
		
		if(waitingForOnHideCallback)
		{
			waitingForOnHideCallback = false;
			
			m_app.runOnUiThread(new Runnable() 
			{
				public void run() 
				{
					if(m_adView != null)
					{
			        	m_app.m_rootViewGroup.removeView(m_adView);
					}
					
					m_app.runOnGLThread(new Runnable() 
					{
						public void run() 
						{
							onExpandableAdWasHidden(m_handle);
						}
					});
				}
			});	
		}
	}

   	protected native void onExpandableAdReady(long handle);						// Expandable ad is ready
    protected native void onExpandableAdRequestFailed(long handle);				// Expandable ad request failed
    protected native void onExpandableAdWillExpand(long handle);					// Expandable ad has been expanded in-app
    protected native void onExpandableAdWasHidden(long handle);					// Expandable ad has been hidden

	/**
	 * Mirrors onExpand and onHide for the ORMMA path; it shares the outer flags, so both paths
	 * together still yield one expand and one hide per play. viewId is not checked.
	 */
	private class ExpandableListener implements IJTOrmmaCallback
	{
		ExpandableListener(ExpandableAdWrapper wrapper) 
		{
			mWrapper = wrapper;
		}

		public void onCollapse(String viewId)
		{
			log("IJTOrmmaCallback::onCollapse() Expandable collapsed.");
		}

		public void onExpand(String viewId)
		{
			log("IJTOrmmaCallback::onExpand() Expandable expanded.");
			if(!waitingForOnExpandCallback)
			{
				return;
			}
			waitingForOnExpandCallback = false;
			
			m_app.runOnGLThread(new Runnable() 
			{
				public void run() 
				{
					onExpandableAdWillExpand(m_handle);
				}
			});
		}

		public void onHide(String viewId)
		{
			log("IJTOrmmaCallback::onHide() Expandable was hidden.");
			
			if(waitingForOnHideCallback)
			{
				waitingForOnHideCallback = false;
				
				m_app.runOnUiThread(new Runnable() 
				{
					public void run() 
					{
						if(mWrapper.m_adView != null)
						{
				        	m_app.m_rootViewGroup.removeView(mWrapper.m_adView);
						}
						
						m_app.runOnGLThread(new Runnable() 
						{
							public void run() 
							{
								onExpandableAdWasHidden(m_handle);
							}
						});
					}
				});	
			}
		}
		
		private ExpandableAdWrapper mWrapper;
	}
	
	/**
	 * Runs from the play timer. Both flags still set means the ad neither expanded nor hid within
	 * the wait, so it is treated as hidden; clearing the hide flag makes a late hide report a
	 * no-op.
	 */
	public void expandablePlayRequestTimeOut()
	{
		if(waitingForOnHideCallback && waitingForOnExpandCallback)
		{
			waitingForOnHideCallback = false;
			
			log("expandablePlayRequestTimeOut() Hiding expandable...");
			
			m_app.runOnUiThread(new Runnable() 
			{
				public void run() 
				{
					if(m_adView != null)
					{
			        	m_app.m_rootViewGroup.removeView(m_adView);
					}
					
					m_app.runOnGLThread(new Runnable() 
					{
						public void run() 
						{
							onExpandableAdWasHidden(m_handle);
						}
					});
				}
			});	
		}
	}
}
