/*
 * Robolectric tests of the ad wrappers. Each test checks what a wrapper reports to the core, read
 * back with Host.coreLog and counted per exact call string, and the state of the wrapper's ad
 * view. Setup resets the wrappers' static state and starts App with one frame. calledAfterFrame
 * runs pending UI-thread work and then a frame, so a result queued through either path is in the
 * log before counting. waitMillis moves the looper clock forward for delayed work.
 */
package com.cydevan.angrybirds;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.burstly.lib.component.networkcomponent.burstly.BurstlyFullscreenActivity;
import com.burstly.lib.component.networkcomponent.jumptap.IJTOrmmaCallback;
import com.burstly.lib.component.networkcomponent.jumptap.JumptapAdaptor;
import com.burstly.lib.util.LoggerExt;
import com.cydevan.ka3d.App;
import com.cydevan.ka3d.Host;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.Collections;

/**
 * The wrappers are made as the native core makes them, with a running App and the handle 42. The
 * ad SDK stand-in answers requests; where the SDK would call a listener that the stand-in does
 * not, the test calls it.
 */
@RunWith(RobolectricTestRunner.class)
public class AdWrappersTest {

	private ActivityController<App> m_controller;
	private App m_app;

	@Before
	public void startTheGameAsIfNoWrapperHadBeenMade() {
		// The wrappers' shared state is static and outlives each test.
		ReflectionHelpers.setStaticField(BurstlyAdWrapperBase.class, "m_StaticInitializationDone", false);
		// Null lets a test see that a request fetched the targeting string, which then becomes the
		// empty answer.
		BurstlyAdWrapperBase.m_PubTarget = null;
		m_controller = Host.start();
		m_app = m_controller.get();
		// One frame lets the start-up reach the core's first update before any wrapper exists.
		Host.frame(m_app);
	}

	/** Runs what is due on the UI thread, then one frame; answers how often the core got call. */
	private int calledAfterFrame(String call) {
		// Due UI-thread work runs before the frame, so anything it queues for the GL thread is
		// sent in this same frame.
		shadowOf(Looper.getMainLooper()).idle();
		Host.frame(m_app);
		// The count is taken over the whole log, so the same call is counted again on a later use
		// of this helper; tests therefore compare against running totals.
		return Collections.frequency(Host.coreLog(), call);
	}

	private static void waitMillis(long millis) {
		// Advances the looper clock and runs delayed posts whose time has come; nothing reaches
		// the core until a frame runs.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	@Test
	public void theFirstWrapperSetsUpTheSdkAndFollowsTheActivity() {
		// Test ads turn the SDK's logging on; the second wrapper's flag and handle are ignored.
		BannerAdWrapper first = new BannerAdWrapper(m_app, false, 42, true);
		// Because of that, the interstitial's completion below names 42, not 7, and the logging
		// level follows the first wrapper's true.
		InterstitialAdWrapper second = new InterstitialAdWrapper(m_app, true, 7, false);
		assertEquals(Log.DEBUG, LoggerExt.getInstance().getLogLevel());
		// The scaling density must equal the display density exactly; the delta is 0.
		assertEquals(m_app.getResources().getDisplayMetrics().density, BurstlyAdWrapperBase.getAdScalingDensity(), 0);

		first.request();
		second.requestVideoAd();
		// Each helper call runs one more frame; a count of 1 shows that each request completed
		// once, with success true.
		assertEquals(1, calledAfterFrame("onBannerAdRequestCompleted 42 true"));
		assertEquals(1, calledAfterFrame("onInterstitialAdRequestCompleted 42 true"));
		// The targeting string was asked for, and the stand-in answers an empty one.
		assertEquals("", BurstlyAdWrapperBase.m_PubTarget);

		// Only the first wrapper's view follows the activity: pause marks it hidden and resume
		// marks it shown, while the second wrapper's view is never shown.
		m_controller.pause();
		assertFalse(first.m_adView.isActivityShown());
		m_controller.resume();
		assertTrue(first.m_adView.isActivityShown());
		assertFalse(second.m_adView.isActivityShown());
		// Destroying the activity makes the first wrapper drop its view, while the second keeps
		// its own.
		m_controller.destroy();
		assertNull(first.m_adView);
		assertNotNull(second.m_adView);
	}

	@Test
	public void aTargetingStringReachesEachViewOnceAndAnEmptyOneNever() {
		BannerAdWrapper banner = new BannerAdWrapper(m_app, false, 42, false);
		// Lets the targeting answer arrive first; that answer is empty, so the request that
		// follows sets no params on the view.
		shadowOf(Looper.getMainLooper()).idle();
		banner.request();
		assertNull(banner.m_adView.getPubTargetingParams());

		// The first non-empty string reaches the banner at its next request, and the later
		// "second" does not replace it. The expandable, made afterwards, gets the latest string.
		banner.getPubTargetingStringComplete("first");
		banner.request();
		banner.getPubTargetingStringComplete("second");
		banner.request();
		ExpandableAdWrapper expandable = new ExpandableAdWrapper(m_app, false, 42, false);
		expandable.requestAd();
		assertEquals("first", banner.m_adView.getPubTargetingParams());
		assertEquals("second", expandable.m_adView.getPubTargetingParams());
	}

	@Test
	public void bannerLoadsShowsHidesAndIsDestroyed() {
		BannerAdWrapper banner = new BannerAdWrapper(m_app, false, 42, false);
		banner.request();
		assertEquals(1, calledAfterFrame("onBannerAdRequestCompleted 42 true"));
		// A loaded banner stays GONE until show is called.
		assertEquals(View.GONE, banner.m_adView.getVisibility());

		// show and hide are each called twice to check that repeats do no harm: the view is added
		// to App.m_rootViewGroup once, and the hide is reported once.
		banner.show();
		banner.show();
		assertSame(m_app.m_rootViewGroup, banner.m_adView.getParent());
		assertEquals(View.VISIBLE, banner.m_adView.getVisibility());
		banner.hide();
		banner.hide();
		assertEquals(1, calledAfterFrame("onBannerAdWasHidden 42"));
		assertNull(banner.m_adView.getParent());
		// A second show and hide cycle reports again, bringing the running total to 2.
		banner.show();
		banner.hide();
		assertEquals(2, calledAfterFrame("onBannerAdWasHidden 42"));

		banner.destroy();
		// After destroy the wrapper no longer holds a view.
		assertNull(banner.m_adView);
	}

	@Test
	public void bannerSizesForTheNetworkAndReportsFailureAndThrottling() {
		BannerAdWrapper banner = new BannerAdWrapper(m_app, false, 42, false);
		banner.request();
		// The network name decides the size. For this name the width is 320 dp in pixels,
		// truncated to int; at a density of 1.5 that is 480 px. The height wraps its content.
		banner.attemptingToLoad("millennial");
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) banner.m_adView.getLayoutParams();
		assertEquals((int) (320 * m_app.getResources().getDisplayMetrics().density), params.width);
		assertEquals(ViewGroup.LayoutParams.WRAP_CONTENT, params.height);
		// Any other name goes back to a wrap-content width, pinned to the top right of the parent.
		banner.attemptingToLoad("other");
		params = (RelativeLayout.LayoutParams) banner.m_adView.getLayoutParams();
		assertEquals(ViewGroup.LayoutParams.WRAP_CONTENT, params.width);
		assertEquals(RelativeLayout.TRUE, params.getRules()[RelativeLayout.ALIGN_PARENT_TOP]);
		assertEquals(RelativeLayout.TRUE, params.getRules()[RelativeLayout.ALIGN_PARENT_RIGHT]);

		// A display failure and a throttled request each report completion with false, which makes
		// two such calls.
		banner.failedToDisplayAds();
		banner.requestThrottled(30);
		assertEquals(2, calledAfterFrame("onBannerAdRequestCompleted 42 false"));
	}

	@Test
	public void interstitialIsReportedReadyAndShown() {
		InterstitialAdWrapper interstitial = new InterstitialAdWrapper(m_app, false, 42, false);
		interstitial.requestVideoAd();
		assertEquals(1, calledAfterFrame("onInterstitialAdRequestCompleted 42 true"));
		// Showing the interstitial is reported as completion with false, one frame later.
		interstitial.showVideoAd();
		assertEquals(1, calledAfterFrame("onInterstitialAdRequestCompleted 42 false"));
	}

	@Test
	public void anInterstitialFetchedWithAutoplayPlaysAfter500msInsteadOfBeingReportedReady() {
		InterstitialAdWrapper interstitial = new InterstitialAdWrapper(m_app, false, 42, false);
		// With autoplay nothing is reported at 450 ms. After 50 ms more, for 500 in all, the play
		// is reported with false, and no ready report with true ever comes.
		interstitial.requestAndShowVideo();
		waitMillis(450);
		assertEquals(0, calledAfterFrame("onInterstitialAdRequestCompleted 42 false"));
		waitMillis(50);
		assertEquals(1, calledAfterFrame("onInterstitialAdRequestCompleted 42 false"));
		assertEquals(0, calledAfterFrame("onInterstitialAdRequestCompleted 42 true"));

		// A later plain request is reported ready again, so autoplay applied to that one fetch
		// only.
		interstitial.requestVideoAd();
		assertEquals(1, calledAfterFrame("onInterstitialAdRequestCompleted 42 true"));
	}

	@Test
	public void expandableReportsReadyFailedAndExpandAndHideOnceAcrossBothListeners() {
		ExpandableAdWrapper expandable = new ExpandableAdWrapper(m_app, false, 42, false);
		// Ready and failure are each reported once, on successive frames.
		expandable.requestAd();
		assertEquals(1, calledAfterFrame("onExpandableAdReady 42"));
		expandable.failedToDisplayAds();
		assertEquals(1, calledAfterFrame("onExpandableAdRequestFailed 42"));

		expandable.showAd();
		assertSame(m_app.m_rootViewGroup, expandable.m_adView.getParent());
		// The same name keys a second listener in the SDK's adaptor. Both that listener and the
		// wrapper's own callbacks get the expand and the hide.
		IJTOrmmaCallback jumptap = JumptapAdaptor.getJTOrmmaListener("Burstly_Expandable_Ad");
		expandable.onExpand(false);
		jumptap.onExpand("Burstly_Expandable_Ad");
		expandable.onHide();
		jumptap.onHide("Burstly_Expandable_Ad");
		// Waiting 20 s also lets any hide timeout fire. Counts of 1 show that the two expands are
		// reported once, and the two hides plus a timeout are reported once.
		waitMillis(20000);
		assertEquals(1, calledAfterFrame("onExpandableAdWillExpand 42"));
		assertEquals(1, calledAfterFrame("onExpandableAdWasHidden 42"));
		assertNull(expandable.m_adView.getParent());
	}

	@Test
	public void anExpandableThatNeverExpandsIsHiddenAfter20Seconds() {
		ExpandableAdWrapper expandable = new ExpandableAdWrapper(m_app, false, 42, false);
		expandable.requestAd();
		expandable.showAd();
		expandable.onHide();
		// Half the 20 s timeout passes before the ad is shown again.
		waitMillis(10000);
		// A new play gets its own 20 seconds; the first play's timeout no longer counts.
		expandable.showAd();
		// Take the first show as t = 0 and the second as t = 10 s. The first timer would have
		// fired at t = 20 s, 10 s into the second play. At 19.9 s into the second play there is
		// still only the one earlier hide, and the view is attached, so that first timer was
		// dropped.
		waitMillis(19900);
		assertEquals(1, calledAfterFrame("onExpandableAdWasHidden 42"));
		assertSame(m_app.m_rootViewGroup, expandable.m_adView.getParent());
		// At 20 s the timeout fires, and the late onHide after it adds nothing more: together they
		// make one new report, so the total is 2.
		waitMillis(100);
		expandable.onHide();
		assertEquals(2, calledAfterFrame("onExpandableAdWasHidden 42"));
		assertNull(expandable.m_adView.getParent());
	}

	@Test
	public void theFullscreenAdGetsACloseButtonAtTheTopRightThatFinishesIt() {
		// A wrapper exists before the fullscreen activity starts; the result is not kept.
		new InterstitialAdWrapper(m_app, false, 42, false);
		BurstlyFullscreenActivity fullscreen = Robolectric.buildActivity(BurstlyFullscreenActivity.class).setup().get();
		// The content holds one view wrapping the ad, and its child at index 1 is the close
		// button.
		ViewGroup decorated = (ViewGroup) ((ViewGroup) fullscreen.findViewById(android.R.id.content)).getChildAt(0);
		View close = decorated.getChildAt(1);
		int[] rules = ((RelativeLayout.LayoutParams) close.getLayoutParams()).getRules();
		assertEquals(RelativeLayout.TRUE, rules[RelativeLayout.ALIGN_PARENT_TOP]);
		assertEquals(RelativeLayout.TRUE, rules[RelativeLayout.ALIGN_PARENT_RIGHT]);

		close.performClick();
		// Clicking the button finishes the fullscreen activity.
		assertTrue(fullscreen.isFinishing());
	}
}
