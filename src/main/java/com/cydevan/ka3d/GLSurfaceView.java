/*
 * Extends the platform GL view so that its EGL context survives a pause, and so that the renderer
 * hears about window focus changes and about the context being destroyed. The constructor turns on
 * context preservation and installs its own context factory. setRenderer keeps the renderer in
 * m_renderer, which is how both the focus path and the destroy path reach it.
 */
package com.cydevan.ka3d;

import android.content.Context;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;

/**
 * Keeps its EGL context over a pause and tells its renderer of window focus and of a lost
 * context.
 */
public class GLSurfaceView extends android.opengl.GLSurfaceView {

	/**
	 * Adds two callbacks to the platform renderer. Only a renderer passed through
	 * setRenderer(Renderer) is stored and called back.
	 */
	public interface Renderer extends android.opengl.GLSurfaceView.Renderer {

		public void onWindowFocusChanged(boolean hasFocus);

		public void onContextLost();
	}

	/**
	 * Null until setRenderer runs. onWindowFocusChanged skips the forward while it is null.
	 */
	private Renderer m_renderer;

	public GLSurfaceView(Context context) {
		super(context);
		setPreserveEGLContextOnPause(true);
		// The platform view accepts a context factory only before a renderer is set, so this must
		// stay ahead of any setRenderer call.
		setEGLContextFactory(new ContextFactory());
	}

	public void setRenderer(Renderer renderer) {
		m_renderer = renderer;
		super.setRenderer(renderer);
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		if (m_renderer != null) {
			m_renderer.onWindowFocusChanged(hasFocus);
		}
	}

	/**
	 * destroyContext runs on the GL thread once the context is gone, whether it was lost or the
	 * view is torn down.
	 */
	private class ContextFactory implements EGLContextFactory {

		public EGLContext createContext(EGL10 egl, EGLDisplay display, EGLConfig config) {
			// A null attribute list leaves the context version to EGL's defaults, and
			// EGL_NO_CONTEXT means no objects are shared with another context.
			return egl.eglCreateContext(display, config, EGL10.EGL_NO_CONTEXT, null);
		}

		public void destroyContext(EGL10 egl, EGLDisplay display, EGLContext context) {
			egl.eglDestroyContext(display, context);
			// Called after eglDestroyContext, so any GL objects the renderer held are already gone
			// when it hears of the loss.
			m_renderer.onContextLost();
		}
	}
}
