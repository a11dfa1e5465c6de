/*
 * A plain value holding one key event or one motion event for the renderer's queue. Whichever
 * constructor is used sets m_eventClass and leaves the other kind's fields at zero.
 */
package com.cydevan.ka3d;

/**
 * One queued input event for the native core. m_eventClass is 0 for a key and 1 for a motion.
 */
public class MyInputEvent {

	public int m_eventClass;
	public int m_event;
	public int m_keyCode;
	public float m_x;
	public float m_y;
	public int m_index;

	/** Key event: event is 1 for down and 0 for up. */
	public MyInputEvent(int event, int keyCode) {
		m_eventClass = 0;
		m_event = event;
		m_keyCode = keyCode;
	}

	/** Motion event: event is 0 for down, 1 for up and 2 for move. index is the pointer id. */
	public MyInputEvent(int event, float x, float y, int index) {
		m_eventClass = 1;
		m_event = event;
		m_x = x;
		m_y = y;
		m_index = index;
	}
}
