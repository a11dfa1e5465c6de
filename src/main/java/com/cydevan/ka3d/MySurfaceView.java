/*
 * Owns the game's renderer and forwards pause, resume and touches to it. Touches arrive on the UI
 * thread and are appended to the renderer's m_queue under that queue's own lock. The GL thread
 * drains the queue in a frame.
 */
package com.cydevan.ka3d;

import android.content.Context;
import android.view.MotionEvent;

/**
 * The game's GL view. Touches are queued for the renderer, which sends them to the native core in
 * the next frame.
 */
public class MySurfaceView extends GLSurfaceView {

	public MyRenderer m_renderer;

	public MySurfaceView(Context context) {
		super(context);
		m_renderer = new MyRenderer(context);
		setRenderer(m_renderer);
	}

	@Override
	public void onPause() {
		super.onPause();
		// Runs after the platform view has paused its GL thread, so the renderer is told last.
		m_renderer.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
		m_renderer.onResume();
	}

	@Override
	public boolean onTouchEvent(final MotionEvent event) {
		final int action = event.getActionMasked();
		// Holding the lock for the whole event keeps the per-pointer adds of one move together
		// against a concurrent drain.
		synchronized (m_renderer.m_queue) {
			if (action == MotionEvent.ACTION_MOVE) {
				// 2 = move, one event per pointer
				for (int i = 0; i < event.getPointerCount(); i++) {
					m_renderer.m_queue.add(new MyInputEvent(2, event.getX(i), event.getY(i), event.getPointerId(i)));
				}
			} else if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_POINTER_DOWN
					|| action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_POINTER_UP) {
				// 0 = down, 1 = up, for the pointer that changed
				final int i = event.getActionIndex();
				// For example, ACTION_POINTER_DOWN for a second finger queues type 0 with that
				// finger's id and coordinates, taken at the action index.
				final int type = (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_POINTER_DOWN) ? 0 : 1;
				m_renderer.m_queue.add(new MyInputEvent(type, event.getX(i), event.getY(i), event.getPointerId(i)));
			}
		}
		// Every touch is consumed, including cancel and other actions, which queue nothing.
		return true;
	}
}
