/*
 * Connects GL surface callbacks to a native engine. The first surface change initializes the
 * native side with the app's files directory, and later changes resize it. Each allowed frame runs
 * queued key/motion events and runnables, then calls nativeUpdate. When rendering is not allowed,
 * the frame is cleared to black instead. Rendering is gated by initialization, pause state, the
 * orientations the native side allows, and waiting for focus after a resume. The class also reads
 * assets (zip first, then raw), opens URLs, checks the ringer mode, shows alerts, and exposes the
 * device ID and a keyed hash of it.
 */
package com.cydevan.ka3d;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.net.Uri;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.zip.ZipInputStream;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11;

public class MyRenderer implements GLSurfaceView.Renderer {

	/**
	 * Set when nativeInit or nativeUpdate fails. After that, initialization and updates stop.
	 */
	public boolean m_exitRequested = false;
	public boolean m_initialized = false;
	/**
	 * Filled by App on the UI thread under this list's lock and emptied in handleEvents.
	 */
	public ArrayList<MyInputEvent> m_queue;
	public ArrayList<Runnable> m_runnableQueue;

	private boolean m_paused;
	private boolean m_hasFocus;
	/**
	 * While true, frames are cleared instead of rendered, until focus returns.
	 */
	private boolean m_waitForFocus;
	private boolean m_isLandscape;
	private boolean m_allowLandscape;
	private boolean m_allowPortrait;
	/**
	 * Delays nativeResume until the first frame that is allowed to render after onResume.
	 */
	private boolean m_shouldResumeOnDraw;
	private boolean m_receivesFocusEvents;

	public App m_app;

	private String m_androidId;

	/**
	 * Example: an 800x480 surface is landscape, so with only portrait allowed this returns false
	 * and the frame is just cleared.
	 */
	private boolean shouldRender() {
		return m_initialized && !m_paused
				&& ((!m_isLandscape && m_allowPortrait) || (m_isLandscape && m_allowLandscape))
				&& !m_waitForFocus;
	}

	// Call back to native layer for processing the main loop
	public native boolean nativeUpdate();

	// Call to finalize the graphics state
	public native void nativeDeinit();

	// Call to initialize the graphics state
	public native boolean nativeInit(int w, int h, String folderName);

	// Call to resize the graphics state
	public native boolean nativeResize(int w, int h);

	// Call to pass user input to the game
	public native void nativeInput(int event, float x, float y, int index);

	// Call to pass key input to the game
	public native void nativeKeyInput(int keyCode, int event);

	// Call to pause the game
	public native void nativePause();

	// Call to resume the game
	public native void nativeResume();
	
	public native int nativeGetPossibleOrientations();

	/** Stores the owning activity and reads the device's Android ID. */
	public MyRenderer(Context context) {
		m_exitRequested = false;
		m_initialized = false;
		m_queue = new ArrayList<MyInputEvent>();
		m_runnableQueue = new ArrayList<Runnable>();

		m_paused = false;
		m_hasFocus = true;
		m_waitForFocus = false;
		m_isLandscape = false;
		m_allowLandscape = false;
		m_allowPortrait = false;
		m_shouldResumeOnDraw = false;
		m_receivesFocusEvents = false;

		m_app = (App) context;
		m_androidId = android.provider.Settings.Secure.getString(m_app.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID);
	}

	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		m_hasFocus = hasFocus;
		if (hasFocus) {
			m_waitForFocus = false;
		}
		m_receivesFocusEvents = true;
	}

	public void onSurfaceChanged(GL10 gl, int w, int h) {
		// A square surface counts as portrait.
		if (w > h) {
			m_isLandscape = true;
		} else {
			m_isLandscape = false;
		}

		// Before initialization this runs for any orientation. Afterwards it runs only for an
		// allowed orientation, so a disallowed one leaves the native size unchanged.
		if (!m_initialized || ((!m_isLandscape && m_allowPortrait) || (m_isLandscape && m_allowLandscape))) {
			if (!m_exitRequested) {
				if (!m_initialized) {
					if (!nativeInit(w, h, m_app.getFilesDir().getAbsolutePath())) {
						m_exitRequested = true;
						// On failure m_initialized stays false and the activity finishes.
						m_app.finish();
						return;
					}
					final int orientations = nativeGetPossibleOrientations();
					// Landscape is allowed if bit 0 or bit 1 is set, and portrait if bit 1 or bit
					// 2 is set. For example, 1 allows only landscape, 4 only portrait, and 2
					// allows both.
					if (((orientations & 1) != 0) || ((orientations & 3) != 0)) {
						m_allowLandscape = true;
					}
					if (((orientations & 2) != 0) || ((orientations & 4) != 0)) {
						m_allowPortrait = true;
					}
					m_initialized = true;
				} else {
					nativeResize(w, h);
				}

			}

			// Also runs right after a successful nativeInit, so the native side always receives a
			// resize with the current size.
			if (m_initialized) {
				nativeResize(w, h);
			}
		}
	}

	public void onDrawFrame(GL10 gl) {

		// Native resume happens once, on the first frame after onResume where rendering is
		// allowed.
		if (m_shouldResumeOnDraw && shouldRender()) {
			m_shouldResumeOnDraw = false;
			nativeResume();
		}

		if (!shouldRender()) {
			// The GL11 path saves the clear colour, clears to opaque black, and restores the saved
			// colour so the engine's setting is untouched. Plain GL10 cannot read the colour, so
			// it clears with whatever colour is current.
			if (gl instanceof GL11) {
				GL11 gl11 = (GL11) gl;
				float clearColor[] = new float[4];
				gl11.glGetFloatv(GL11.GL_COLOR_CLEAR_VALUE, clearColor, 0);
				gl11.glClearColor(0.0F, 0.0F, 0.0F, 1.0F);
				gl11.glClear(GL10.GL_COLOR_BUFFER_BIT);
				gl11.glClearColor(clearColor[0], clearColor[1], clearColor[2], clearColor[3]);
			} else {
				gl.glClear(GL10.GL_COLOR_BUFFER_BIT);
			}

		} else if (m_initialized && !m_exitRequested) {

			handleEvents();
			// The native update routine returns False to notify that
			// we want to close the app
			if (!nativeUpdate()) {
				m_exitRequested = true;

				m_app.finish();
			}
		}
	}

	public void handleEvents() {
		// Emptied under the queue's lock, so App's key handlers wait while events are handed to
		// the native side. Event class 0 is a key and 1 is a motion; any other class is dropped.
		synchronized (m_queue) {
			for (int i = 0; i < m_queue.size(); i++) {
				MyInputEvent e = m_queue.get(i);
				switch (e.m_eventClass) {
				case 0:
					// Key event
					nativeKeyInput(e.m_keyCode, e.m_event);
					break;
				case 1:
					// Motion event
					nativeInput(e.m_event, e.m_x, e.m_y, e.m_index);
					break;
				default:
					break;
				}
			}
			m_queue.clear();
		}
		Runnable[] runnables;
		// Copied and cleared under the lock but run outside it. A runnable that queues another
		// runnable therefore does not block, and the new one runs on a later frame.
		synchronized (m_runnableQueue) {
			runnables = new Runnable[m_runnableQueue.size()];
			m_runnableQueue.toArray(runnables);
			m_runnableQueue.clear();
		}
		for (int i = 0; i < runnables.length; i++) {
			runnables[i].run();
		}
	}

	public void onPause() {
		// Pause reaches the native side immediately, while resume is delayed to the next frame
		// that can render.
		nativePause();
		m_paused = true;
	}

	public void onResume() {
		m_shouldResumeOnDraw = true;
		m_paused = false;
		if (m_receivesFocusEvents) {
			m_waitForFocus = true;
		}

	}

	public void onContextLost() {
		m_initialized = false;
		nativeDeinit();
		m_app.finish();
	}

	public void openURL(String url) {
		m_app.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
	}

	/**
	 * True for any ringer mode other than normal, including silent and vibrate.
	 */
	public boolean isSilentProfile() {
		AudioManager am = (AudioManager) m_app.getSystemService(Context.AUDIO_SERVICE);
		return (am.getRingerMode() != AudioManager.RINGER_MODE_NORMAL);
	}

	public byte[] readFile(String filename) {
		String zipfilename = filename;
		// Adds ".zip" unless the name already ends with it; names shorter than four characters
		// always get it. For example, "level.dat" tries the asset "level.dat.zip" first, then
		// falls back to "level.dat". Returns null if both fail.
		if (!zipfilename.regionMatches(zipfilename.length() - 4, ".zip", 0, 4)) {
			zipfilename = zipfilename + ".zip";
		}

		byte[] memfile = null;

		try {
			memfile = readFileCompressed(zipfilename);
		} catch (IOException ex) {
			try {
				memfile = readFileUncompressed(filename);
			} catch (IOException ex2) {
				memfile = null;
			}
		}
		return memfile;

	}

	public byte[] readFileCompressed(String filename) throws IOException {
		ZipInputStream zipstr = new ZipInputStream(m_app.getAssets().open(filename));
		try {
			// Only the first zip entry is read; its bytes are returned as the file.
			zipstr.getNextEntry();
			ByteArrayOutputStream baos = new ByteArrayOutputStream(1024 * 1024);
			byte[] inbuf = new byte[512 * 1024];
			while (true) {
				final int sz = zipstr.read(inbuf, 0, inbuf.length);
				if (sz == -1) {
					break;
				}
				baos.write(inbuf, 0, sz);
			}
			return baos.toByteArray();
		} finally {
			// Closing the zip stream closes the asset stream under it.
			zipstr.close();
		}
	}

	public byte[] readFileUncompressed(String filename) throws IOException {
		InputStream is = m_app.getAssets().open(filename);
		try {
			byte[] data = new byte[is.available()];
			is.read(data);
			return data;
		} finally {
			is.close();
		}
	}

	/**
	 * Returns null if the asset cannot be opened. Otherwise the caller owns the stream and must
	 * close it.
	 */
	public InputStream openFile(String name) {
		try {
			return m_app.getAssets().open(name);
		} catch (IOException e) {
			return null;
		}
	}

	public void showAlert(final long postPanelPtr, final long continuePtr, final int panelId,
			final String fTitle, final String fMessage, final String btn1, final String btn2, final String btn3) {

		// Dialogs must be built on the UI thread, so the work is posted there. The two long values
		// are passed through unchanged.
		m_app.runOnUiThread(new ShowAlertRunnable(m_app, postPanelPtr, continuePtr, panelId, fTitle, fMessage, btn1, btn2, btn3));
	}

	public String getUniqueId() {
		return m_androidId;
	}

	/**
	 * Computes HMAC-SHA1 over the UTF-8 data with a UTF-8 key. The 20-byte result is encoded as
	 * seven groups of three bytes, giving 28 characters.
	 */
	private String sha1(String data, String passkey) throws java.io.UnsupportedEncodingException, java.security.NoSuchAlgorithmException, java.security.InvalidKeyException {
      SecretKeySpec signingKey = new SecretKeySpec(passkey.getBytes("UTF-8"), "HmacSHA1");
      Mac mac = Mac.getInstance("HmacSHA1");
      mac.init(signingKey);
      byte[] rawHmac = mac.doFinal(data.getBytes("UTF-8"));
      return encodeToString(rawHmac);      
    }

    /**
     * Each group of three bytes becomes four 6-bit indices into the fixed character table. A
     * missing byte in the last group counts as zero, and the masks keep every index in 0..63 even
     * for negative bytes.
     */
    private String encodeToString(byte[] hashCode) {
        StringBuffer encHash = new StringBuffer();
        for(int i=0; i<hashCode.length; i=i+3) {
            byte byte0,byte1,byte2 = 0;
            byte0 = hashCode[i];
            if(i+1 < hashCode.length) {
                byte1 = hashCode[i+1];
                if (i+2 < hashCode.length) byte2 = hashCode[i+2]; 
            } 
            else byte1 = 0;
            
            int j = byte0;
            j = j>>2;
            j = j&0x3f;
            encHash.append("01234566789abcdefghijklmnopqrstuvwxyzaABCDEFGHIJKLMNOPQRSTUVWXYZ-_".charAt(j));

            j = byte0;
            j = j&0x3;
            j = j<<4;
            int k = byte1;
            k = k>>4;
            k = k&0xf;
            j = j|k;
            j = j&0x3f;   
            encHash.append("01234566789abcdefghijklmnopqrstuvwxyzaABCDEFGHIJKLMNOPQRSTUVWXYZ-_".charAt(j));

            j = byte1;
            j = j&0xf;
            j = j<<2;
            k = byte2;
            k = k>>6;
            k = k&0x3;
            j = j|k;
            j = j&0x3f;
            encHash.append("01234566789abcdefghijklmnopqrstuvwxyzaABCDEFGHIJKLMNOPQRSTUVWXYZ-_".charAt(j));            

            j = byte2;
            j = j&0x3f;
            encHash.append("01234566789abcdefghijklmnopqrstuvwxyzaABCDEFGHIJKLMNOPQRSTUVWXYZ-_".charAt(j));
        }

        return encHash.toString();
    }    
	
	/**
	 * Returns the hash of the Android ID. It returns "empty" for an empty ID, and "null" when the
	 * ID is null or hashing throws (the error is logged).
	 */
	public String getUniqueIdHash() {
		if (m_androidId != null) {
			if (m_androidId.length() > 0) {
				try {
					return sha1(m_androidId, "HMAC_KEY_PLACEHOLDER");
				} catch (java.security.InvalidKeyException e) {
					android.util.Log.d("KA3D App", e.getMessage());
 				} catch (java.io.UnsupportedEncodingException e) {
					android.util.Log.d("KA3D App", e.getMessage());
				} catch (java.security.NoSuchAlgorithmException e) {
					android.util.Log.d("KA3D App", e.getMessage());
				}
			} else {
				return "empty";
			}
		}

		return "null";
	}

}
