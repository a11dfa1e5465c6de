/*
 * Hosts the native engine's OpenGL view in an Android activity. It loads the native library named
 * by a string resource and passes lifecycle events on to registered listeners. Key presses are
 * added to the renderer's input queue, and runOnGLThread adds runnables to the renderer's runnable
 * queue; the renderer empties both on its own thread. Each queue is locked by itself. The listener
 * list is copied under its own lock before each callback.
 */
package com.cydevan.ka3d;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import java.util.ArrayList;

public class App extends Activity {

	public MySurfaceView m_GLView;
	public RelativeLayout m_rootViewGroup;

	private static final boolean ENABLE_LOGGING = false;

	/**
	 * Set in onCreate and never cleared, so getInstance returns null until the first onCreate and
	 * afterwards returns the most recently created activity.
	 */
	private static App sm_instance;


	private ArrayList<IActivityListener> m_activityListeners;

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {

		sm_instance = this;
		super.onCreate(savedInstanceState);

		// Loaded before the GL view is built, because the renderer's native methods are resolved
		// against this library.
		System.loadLibrary(this.getString(R.string.library_name));

		m_rootViewGroup = new RelativeLayout(this);
		m_rootViewGroup.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));


		// Create OpenGL ES view.
		m_GLView = new MySurfaceView(this);		
		m_rootViewGroup.addView(m_GLView, ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);

		setContentView(m_rootViewGroup);

		// Listeners can only be registered after this list exists.
		m_activityListeners = new ArrayList<IActivityListener>();

	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Snapshot taken under the lock and called outside it, so a listener may register or
		// unregister during its callback without changing the loop.
		IActivityListener[] listeners;
		synchronized(m_activityListeners) {
			listeners = new IActivityListener[m_activityListeners.size()];
			m_activityListeners.toArray(listeners);
		}
		for (int i = 0; i < listeners.length; i++) {
			listeners[i].onResume();
		}

		// Listeners resume before the GL view. onPause runs in the opposite order: the view pauses
		// first.
		m_GLView.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();

		m_GLView.onPause();

		IActivityListener[] listeners;
		synchronized(m_activityListeners) {
			listeners = new IActivityListener[m_activityListeners.size()];
			m_activityListeners.toArray(listeners);
		}
		for (int i = 0; i < listeners.length; i++) {
			listeners[i].onPause();
		}

	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		IActivityListener[] listeners;
		synchronized(m_activityListeners) {
			listeners = new IActivityListener[m_activityListeners.size()];
			m_activityListeners.toArray(listeners);
		}
		for (int i = 0; i < listeners.length; i++) {
			listeners[i].onDestroy();
		}

		// Kill the process
		android.os.Process.killProcess(android.os.Process.myPid());
	}

	public boolean onKeyDown(int keyCode, KeyEvent event){
		// Handle only key events not caused by key repeat
		if (m_GLView != null && m_GLView.m_renderer != null && event.getRepeatCount() == 0) {
			synchronized (m_GLView.m_renderer.m_queue) {
				// 1 = key down
				m_GLView.m_renderer.m_queue.add(new MyInputEvent(1, keyCode));

			}
			// Sleep for a tick
			try {
				// After queuing the event, the UI thread pauses for about one millisecond before
				// returning.
				Thread.sleep(1);
			} catch (InterruptedException exception) {
				exception.printStackTrace();
			}
		}
		// Returning true marks Back and Menu as handled, so the system's default Back handling
		// does not run. Every other key returns false and gets the default handling.
		return (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_MENU);
	}

	public boolean onKeyUp(int keyCode, KeyEvent event){
		// Handle only key events not caused by key repeat
		if (m_GLView != null && m_GLView.m_renderer != null && event.getRepeatCount() == 0) {
			synchronized (m_GLView.m_renderer.m_queue) {
				// 0 = key up
				m_GLView.m_renderer.m_queue.add(new MyInputEvent(0, keyCode));

			}
			// Sleep for a tick
			try {
				Thread.sleep(1);
			} catch (InterruptedException exception) {
				exception.printStackTrace();
			}
		}
		return (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_MENU);
	}

	@Override
	public void onNewIntent(Intent intent) {

		IActivityListener[] listeners;
		synchronized(m_activityListeners) {
			listeners = new IActivityListener[m_activityListeners.size()];
			m_activityListeners.toArray(listeners);
		}
		for (int i = 0; i < listeners.length; i++) {
			listeners[i].onNewIntent(intent);
		}

	}

	public static App getInstance() { return sm_instance; }

	/**
	 * The runnable runs inside the renderer's handleEvents, which is called only on frames where
	 * rendering is allowed. Requires the GL view and its renderer to exist.
	 */
	public void runOnGLThread(Runnable runnable) {
		synchronized(m_GLView.m_renderer.m_runnableQueue) {
			m_GLView.m_renderer.m_runnableQueue.add(runnable);
		}
	}

	/**
	 * A null listener is ignored. A listener registered twice is stored twice, gets each callback
	 * twice, and needs two unregister calls to be removed completely.
	 */
	public void registerActivityListener(final IActivityListener l) {
		if (l == null) {
			return;
		}
		synchronized(m_activityListeners) {
			m_activityListeners.add(l);
		}
	}

	public void unregisterActivityListener(final IActivityListener l) {
		synchronized(m_activityListeners) {
			m_activityListeners.remove(l);
		}
	}

}
