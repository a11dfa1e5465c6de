/*
 * Needs an App both as the dialog's context and for runOnGLThread. The two long values are never
 * read on the Java side; they are only handed back unchanged. A click runs on the UI thread, so
 * the native call is queued and happens in a later GL frame, not inside the click.
 */
package com.cydevan.ka3d;

import android.app.AlertDialog;
import android.content.DialogInterface;

/**
 * Shows the native core's alert on the UI thread. The pressed button (1, 2 or 3) goes back to the
 * core on the GL thread with the two pointers and the panel id.
 */
public class ShowAlertRunnable implements Runnable {

	private App m_app;
	/**
	 * Opaque values from the core, returned as received.
	 */
	private long m_postPanelPtr;
	private long m_continuePtr;
	private int m_panelId;
	private String m_title;
	private String m_message;
	private String m_btn1;
	private String m_btn2;
	private String m_btn3;

	public ShowAlertRunnable(App app, long postPanelPtr, long continuePtr, int panelId,
			String title, String message, String btn1, String btn2, String btn3) {
		m_app = app;
		m_postPanelPtr = postPanelPtr;
		m_continuePtr = continuePtr;
		m_panelId = panelId;
		m_title = title;
		m_message = message;
		m_btn1 = btn1;
		m_btn2 = btn2;
		m_btn3 = btn3;
	}

	// Call to tell the game which button was pressed
	private native void nativeAlertButtonPressed(long postPanelPtr, long continuePtr, int panelId, int button);

	public void run() {
		// m_app is an Activity, which a dialog needs as its context.
		AlertDialog.Builder builder = new AlertDialog.Builder(m_app);
		builder.setTitle(m_title);
		builder.setMessage(m_message);
		// Only a button press answers the core.
		builder.setCancelable(false);
		// One button per given label.
		if (m_btn1 != null) {
			// Positive, negative and neutral map to the numbers 1, 2 and 3 that the core receives.
			// A null label simply adds no button.
			builder.setPositiveButton(m_btn1, new ButtonListener(1));
		}
		if (m_btn2 != null) {
			builder.setNegativeButton(m_btn2, new ButtonListener(2));
		}
		if (m_btn3 != null) {
			builder.setNeutralButton(m_btn3, new ButtonListener(3));
		}
		builder.show();
	}

	private class ButtonListener implements DialogInterface.OnClickListener {

		private final int m_button;

		ButtonListener(int button) {
			m_button = button;
		}

		public void onClick(DialogInterface dialog, int which) {
			// The click arrives on the UI thread, while the core is called from the GL thread, so
			// the call is handed over there and waits for the next frame.
			m_app.runOnGLThread(new Runnable() {
				public void run() {
					nativeAlertButtonPressed(m_postPanelPtr, m_continuePtr, m_panelId, m_button);
				}
			});
		}
	}
}
