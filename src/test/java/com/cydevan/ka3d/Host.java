/*
 * Everything runs on the test thread. start gives the window focus and calls the renderer's
 * surface callbacks itself, with the GL object that ignores every call, and frame calls
 * onDrawFrame directly. coreLog collects every message logged under the tag "ka3d-core", so tests
 * see the core only through that tag.
 */
package com.cydevan.ka3d;

import android.content.Intent;
import android.util.Log;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import javax.microedition.khronos.opengles.GL10;

/**
 * Plays the host's part for the start and the tests: the launcher intent, the window focus and
 * the GL thread, which Robolectric does not drive.
 */
public class Host {

	/** Stands in for the GL context: every call does nothing. */
	public static final GL10 GL = (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(),
			new Class<?>[] { GL10.class }, (proxy, method, args) -> null);

	/** Starts App from the manifest's launcher entry, with window focus and a landscape surface. */
	public static ActivityController<App> start() {
		// Resolving through the package manager makes the started intent carry the manifest's
		// launcher category, which AppTest checks.
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("com.cydevan.ka3d");
		ActivityController<App> controller = Robolectric.buildActivity(App.class, launch).setup();
		// Robolectric never gives focus by itself, and AppTest shows that resume waits for focus.
		controller.windowFocusChanged(true);
		MyRenderer renderer = controller.get().m_GLView.m_renderer;
		renderer.onSurfaceCreated(GL, null);
		// 800 × 480 is landscape, so frames after start reach nativeUpdate.
		renderer.onSurfaceChanged(GL, 800, 480);
		return controller;
	}

	/** One frame on the GL thread. */
	public static void frame(App app) {
		app.m_GLView.m_renderer.onDrawFrame(GL);
	}

	/** What the stand-in native core has logged so far, oldest first. */
	public static List<String> coreLog() {
		List<String> calls = new ArrayList<String>();
		// Reads the tag's whole log on each call, so the list grows through a test and callers
		// slice it by index.
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("ka3d-core")) {
			calls.add(item.msg);
		}
		return calls;
	}
}
