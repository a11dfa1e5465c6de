/*
 * Scripts one session of App: Host.start gives the Robolectric controller, Host.frame lets the app
 * run between inputs, a touch goes to m_GLView and a full back press to the activity, then a pause
 * and resume cycle.
 */
package com.cydevan.ka3d;

import android.view.KeyEvent;
import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

/**
 * The start (README): runs App under Robolectric and plays only the host's part, a few frames,
 * one touch, one key, a pause and a resume. The console shows what the stand-in core logged.
 */
@RunWith(RobolectricTestRunner.class)
public class StartGame {

	@Test
	public void start() {
		// Set before Host.start, so that Log output written during startup also reaches the
		// console.
		ShadowLog.stream = System.out;
		ActivityController<App> controller = Host.start();
		App app = controller.get();
		Host.frame(app);

		app.m_GLView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 400, 240, 0));
		app.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		app.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		Host.frame(app);

		// Window focus is dropped after pause and regained after resume, so App gets both kinds of
		// event at each step.
		controller.pause().windowFocusChanged(false);
		controller.resume().windowFocusChanged(true);
		Host.frame(app);
	}
}
