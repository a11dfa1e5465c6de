/*
 * Registers one shared decorator with Burstly's fullscreen activity under the key "burstlyImage";
 * decorate() wraps each fullscreen ad's content in a layout with the content centred and a close
 * button at the top right, and clicking that button finishes the activity from the latest
 * decorate() call. deinit() removes the registration.
 */
package com.cydevan.angrybirds;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.burstly.lib.component.networkcomponent.burstly.BurstlyFullscreenActivity;

import java.lang.ref.WeakReference;

public class BurstlyDecorator implements BurstlyFullscreenActivity.IDecorator, View.OnClickListener
{
	private static BurstlyDecorator sBurstlyDecorator = null;

	/**
	 * Held weakly so the decorator, which outlives the ad screen, does not keep a closed activity
	 * in memory.
	 */
	private WeakReference<Activity> mInterstitialActivity;

	public static void init(Context context)
	{
		// Each init() call replaces the previous instance and re-registers it under the same key.
		sBurstlyDecorator = new BurstlyDecorator(context);

		BurstlyFullscreenActivity.addDecorator("burstlyImage",
				sBurstlyDecorator);
	}

	public static void deinit()
	{
		// Remove Burstly fullscreen decorator
		BurstlyFullscreenActivity.removeDecorator("burstlyImage");
		sBurstlyDecorator = null;
	}

	// The context is not used.
	private BurstlyDecorator(Context context)
	{
	}
	
	@Override
	public View decorate(View contentView, Activity activity)
	{
		// Overwritten on every call, so the close button only ever finishes the most recently
		// decorated activity.
		mInterstitialActivity = new WeakReference<Activity>(activity);

		// Create close button add it on this View and place it in right corner
		// it can be done in layout and xml, but this way easier.

		ImageView closeButton = new ImageView(mInterstitialActivity.get());
		closeButton
				.setImageResource(android.R.drawable.ic_menu_close_clear_cancel);
		closeButton.setOnClickListener(this);

		RelativeLayout relativeLayout = new RelativeLayout(
				mInterstitialActivity.get());
		RelativeLayout.LayoutParams vparams = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		vparams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);

		relativeLayout.addView(contentView, vparams);

		RelativeLayout.LayoutParams bparams = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		bparams.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
		bparams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);

		relativeLayout.addView(closeButton, bparams);
		return relativeLayout;
	}

	@Override
	public synchronized void onClick(View v)
	{
		// Null after a previous click.
		if (mInterstitialActivity != null)
		{
			final Activity activity = mInterstitialActivity.get();
			// Null if the activity was already collected.
			if (activity != null)
			{
				activity.finish();
				// Cleared so further clicks do nothing.
				mInterstitialActivity = null;
			}
		}
	}
}
