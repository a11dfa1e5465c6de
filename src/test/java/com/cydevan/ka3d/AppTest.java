/*
 * Robolectric tests of App, its renderer and its views, which observe the native core through the
 * calls it logs, read with Host.coreLog. Most tests start App through Host.start, which has
 * already run init and resize, then call Host.frame to play one GL frame on the test thread. The
 * log only grows during a test, so tests note its size first and compare only the later part
 * through coreLogFrom. Tests that need the surface before init build App with Robolectric
 * directly. Native entry points are replaced where a test needs a false answer.
 */
package com.cydevan.ka3d;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.withSettings;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.mockito.MockMakers;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.InputStream;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11;

@RunWith(RobolectricTestRunner.class)
public class AppTest {

	/** The core's log from index from on. */
	private static List<String> coreLogFrom(int from) {
		List<String> log = Host.coreLog();
		// subList is a view of the fresh list that coreLog built, so later log entries do not
		// change it.
		return log.subList(from, log.size());
	}

	@Test
	public void startsFromTheManifestAndAFrameReachesTheCore() {
		App app = Host.start().get();
		// Host.start launches through the package's launch intent, so this checks that the
		// manifest marks App as the launcher.
		assertTrue(app.getIntent().hasCategory(Intent.CATEGORY_LAUNCHER));
		assertSame(app, App.getInstance());
		assertSame(app.m_rootViewGroup, app.m_GLView.getParent());
		Host.frame(app);

		String filesDir = app.getFilesDir().getAbsolutePath();
		// A start runs in this order: init with the surface size and the files folder, the
		// orientation query, resize, resume, and then the first frame's update.
		assertEquals(Arrays.asList("nativeInit 800 480 " + filesDir, "nativeGetPossibleOrientations",
				"nativeResize 800 480", "nativeResume", "nativeUpdate"), Host.coreLog());
	}

	@Test
	public void initRunsOnceAndEachFrameSendsInputThenRunnablesThenTheUpdate() {
		App app = Host.start().get();
		Host.frame(app);
		final List<String> logWhenRun = new ArrayList<String>();
		// The runnable copies the log at the moment it runs, which shows what the core had
		// received by then.
		app.runOnGLThread(new Runnable() {
			public void run() {
				logWhenRun.addAll(Host.coreLog());
			}
		});
		// The key waits in the queue until the next frame, while the new surface size goes to the
		// core at once.
		app.onKeyDown(KeyEvent.KEYCODE_A, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A));
		app.m_GLView.m_renderer.onSurfaceChanged(Host.GL, 1024, 600);
		Host.frame(app);

		List<String> log = Host.coreLog();
		// The second onSurfaceChanged resizes the core without running init again.
		assertEquals(1, log.stream().filter(call -> call.startsWith("nativeInit")).count());
		assertTrue(log.contains("nativeResize 1024 600"));
		// The last entry the runnable saw is the key (keycode 29, 1 for down), so queued input is
		// sent before runnables, and only nativeUpdate follows them.
		assertEquals("nativeKeyInput 29 1", logWhenRun.get(logWhenRun.size() - 1));
		assertEquals(Arrays.asList("nativeKeyInput 29 1", "nativeUpdate"), coreLogFrom(logWhenRun.size() - 1));
	}

	@Test
	public void surfaceSizesReachTheCoreBeforeInitAndAfterItOnlyInAnAllowedOrientation() {
		// Built without Host.start, so the first onSurfaceChanged below is the one that runs init.
		App app = Robolectric.buildActivity(App.class).setup().get();
		MyRenderer renderer = app.m_GLView.m_renderer;
		// 480 × 800 is portrait. Before init, the size still reaches init and resize.
		renderer.onSurfaceChanged(Host.GL, 480, 800);
		assertEquals(Arrays.asList("nativeInit 480 800 " + app.getFilesDir().getAbsolutePath(),
				"nativeGetPossibleOrientations", "nativeResize 480 800"), Host.coreLog());
		// The stand-in core allows landscape only, so a portrait frame does not update.
		Host.frame(app);
		// The log still holds only the three calls from init, so this frame sent no nativeUpdate.
		assertEquals(3, Host.coreLog().size());

		// Back in landscape, the resize reaches the core. The later portrait size, 600 × 1024,
		// adds nothing, because after init only sizes in an allowed orientation are passed on.
		renderer.onSurfaceChanged(Host.GL, 800, 480);
		assertTrue(coreLogFrom(3).contains("nativeResize 800 480"));
		int from = Host.coreLog().size();
		renderer.onSurfaceChanged(Host.GL, 600, 1024);
		assertEquals(from, Host.coreLog().size());
	}

	@Test
	public void aFalseAnswerFromInitOrUpdateFinishesTheActivity() {
		App app = Robolectric.buildActivity(App.class).setup().get();
		// The anonymous subclass replaces the native entry point so that it answers false without
		// the core.
		MyRenderer failingInit = new MyRenderer(app) {
			@Override
			public boolean nativeInit(int w, int h, String folderName) {
				return false;
			}
		};
		failingInit.onSurfaceChanged(Host.GL, 800, 480);
		// A false init finishes the activity at once and leaves m_initialized false.
		assertTrue(app.isFinishing());
		assertFalse(failingInit.m_initialized);

		App other = Robolectric.buildActivity(App.class).setup().get();
		MyRenderer failingUpdate = new MyRenderer(other) {
			@Override
			public boolean nativeUpdate() {
				return false;
			}
		};
		failingUpdate.onSurfaceChanged(Host.GL, 800, 480);
		// A false update is only noticed during a frame; the activity finishes then, with
		// m_exitRequested set.
		assertFalse(other.isFinishing());
		failingUpdate.onDrawFrame(Host.GL);
		assertTrue(other.isFinishing());
		assertTrue(failingUpdate.m_exitRequested);
	}

	@Test
	public void aFrameThatMayNotRenderClearsToBlackAndKeepsTheCoresClearColour() {
		final List<String> calls = new ArrayList<String>();
		// The proxy records each GL call as its name plus arguments, and fills glGetFloatv's array
		// with a known colour so the restore can be checked.
		GL11 gl = (GL11) Proxy.newProxyInstance(GL11.class.getClassLoader(), new Class<?>[] { GL11.class },
				(proxy, method, args) -> {
					if (method.getName().equals("glGetFloatv")) {
						float[] colour = (float[]) args[1];
						colour[0] = 0.25F;
						colour[1] = 0.5F;
						colour[2] = 0.75F;
						colour[3] = 0.125F;
					}
					calls.add(method.getName() + Arrays.deepToString(args));
					return null;
				});
		App app = Robolectric.buildActivity(App.class).setup().get();
		// Not initialised yet, so this frame may not render.
		app.m_GLView.m_renderer.onDrawFrame(gl);

		// The renderer reads the current clear colour, clears to opaque black, and then sets the
		// read colour back. The final call carries 0.25, 0.5, 0.75, 0.125 again; the trailing 0 is
		// the array offset.
		assertEquals(Arrays.asList("glGetFloatv[" + GL11.GL_COLOR_CLEAR_VALUE + ", [0.25, 0.5, 0.75, 0.125], 0]",
				"glClearColor[0.0, 0.0, 0.0, 1.0]", "glClear[" + GL10.GL_COLOR_BUFFER_BIT + "]",
				"glClearColor[0.25, 0.5, 0.75, 0.125]"), calls);
		// A frame like this makes no core call at all.
		assertTrue(Host.coreLog().isEmpty());
	}

	@Test
	public void touchesBecomeOneMotionEventPerPointer() {
		App app = Host.start().get();
		Host.frame(app);
		int from = Host.coreLog().size();
		app.m_GLView.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 0, 100, 50));
		// The masked action is POINTER_DOWN, with action index 1 in the shifted bits, so the
		// second pointer (id 1, at 300, 200) is the one going down.
		app.m_GLView.dispatchTouchEvent(touch(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 0, 100, 50, 300, 200));
		app.m_GLView.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 0, 110, 60, 310, 210));
		// No index bits are set, so the action index is 0, and pointer id 0 at 110, 60 is the one
		// lifted.
		app.m_GLView.dispatchTouchEvent(touch(MotionEvent.ACTION_POINTER_UP, 0, 110, 60, 310, 210));
		// Pointer 1 is now the only one, at index 0.
		app.m_GLView.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, 1, 310, 210));
		// Touches only wait in the queue; nothing reaches the core before a frame.
		assertEquals(from, Host.coreLog().size());
		Host.frame(app);

		// Each entry is type, x, y and pointer id. A move yields one entry per pointer, and the
		// two lifts follow in the order they happened.
		assertEquals(Arrays.asList("nativeInput 0 100 50 0", "nativeInput 0 300 200 1", "nativeInput 2 110 60 0",
				"nativeInput 2 310 210 1", "nativeInput 1 110 60 0", "nativeInput 1 310 210 1", "nativeUpdate"),
				coreLogFrom(from));
	}

	/** A touch event whose pointers have the ids firstId, firstId + 1, ... at the given x, y pairs. */
	private static MotionEvent touch(int action, int firstId, float... xy) {
		// The integer division drops an odd trailing value.
		int count = xy.length / 2;
		MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[count];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
		for (int i = 0; i < count; i++) {
			properties[i] = new MotionEvent.PointerProperties();
			properties[i].id = firstId + i;
			coords[i] = new MotionEvent.PointerCoords();
			coords[i].x = xy[2 * i];
			coords[i].y = xy[2 * i + 1];
		}
		// Down time and event time are 0, with no meta or button state, x and y precision of 1,
		// and no device, edge flags, source or flags. Any action index must already be encoded in
		// action.
		return MotionEvent.obtain(0, 0, action, count, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
	}

	@Test
	public void keysReachTheCoreAsDownAndUp() {
		App app = Host.start().get();
		Host.frame(app);
		int from = Host.coreLog().size();
		app.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A));
		app.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_A));
		Host.frame(app);

		// Down (1) and then up (0) for keycode 29 arrive in the order they were dispatched.
		assertEquals(Arrays.asList("nativeKeyInput 29 1", "nativeKeyInput 29 0", "nativeUpdate"), coreLogFrom(from));
	}

	@Test
	public void backAndMenuAreConsumedAndRepeatsDropped() {
		App app = Host.start().get();
		Host.frame(app);
		int from = Host.coreLog().size();
		// A repeat count of 1 marks these events as auto-repeats.
		KeyEvent backRepeat = KeyEvent.changeTimeRepeat(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK), 0, 1);
		KeyEvent aRepeat = KeyEvent.changeTimeRepeat(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A), 0, 1);

		// Back and menu return true even when, as with the repeated back, nothing is queued. A
		// repeated A is neither handled nor queued. A's key-up returns false but is still queued,
		// as the log below shows.
		assertTrue(app.onKeyDown(KeyEvent.KEYCODE_BACK, backRepeat));
		assertFalse(app.onKeyDown(KeyEvent.KEYCODE_A, aRepeat));
		assertTrue(app.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU)));
		assertTrue(app.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK)));
		assertFalse(app.onKeyUp(KeyEvent.KEYCODE_A, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_A)));
		Host.frame(app);

		assertEquals(Arrays.asList("nativeKeyInput 82 1", "nativeKeyInput 4 0", "nativeKeyInput 29 0", "nativeUpdate"),
				coreLogFrom(from));
	}

	@Test
	public void pausePausesTheCoreAtOnceAndResumeWaitsForFocus() {
		ActivityController<App> controller = Host.start();
		App app = controller.get();
		Host.frame(app);
		int from = Host.coreLog().size();
		final List<Integer> ran = new ArrayList<Integer>();
		app.runOnGLThread(new Runnable() {
			public void run() {
				ran.add(1);
			}
		});

		// Pause calls nativePause straight away, not in a frame.
		controller.pause().windowFocusChanged(false);
		assertEquals(Arrays.asList("nativePause"), coreLogFrom(from));
		// While paused, frames send nothing and queued runnables wait; resume alone, without
		// focus, adds nothing either.
		Host.frame(app);
		controller.resume();
		Host.frame(app);
		assertEquals(Arrays.asList("nativePause"), coreLogFrom(from));
		assertTrue(ran.isEmpty());

		// Focus after resume brings nativeResume. The next frame then updates and runs the
		// runnable that was waiting.
		controller.windowFocusChanged(true);
		Host.frame(app);
		assertEquals(Arrays.asList("nativePause", "nativeResume", "nativeUpdate"), coreLogFrom(from));
		assertEquals(1, ran.size());
	}

	@Test
	public void aLostGlContextDeinitsTheCoreAndFinishes() {
		App app = Host.start().get();
		Host.frame(app);
		// The platform view's private field holds the factory that GLSurfaceView's constructor
		// installed.
		android.opengl.GLSurfaceView.EGLContextFactory factory = ReflectionHelpers.getField(app.m_GLView, "mEGLContextFactory");
		// Robolectric has no EGL, and only a subclass mock leaves EGL10's native set-up alone.
		factory.destroyContext(mock(EGL10.class, withSettings().mockMaker(MockMakers.SUBCLASS)), null, null);
		int from = Host.coreLog().size();
		Host.frame(app);

		// destroyContext deinits the core at once, so that is the last entry before the frame. The
		// frame afterwards sends nothing, and the activity finishes.
		assertEquals("nativeDeinit", Host.coreLog().get(from - 1));
		assertTrue(coreLogFrom(from).isEmpty());
		assertTrue(app.isFinishing());
	}

	@Test
	public void activityListenersHearResumePauseNewIntentAndDestroy() {
		ActivityController<App> controller = Host.start();
		final List<String> heard = new ArrayList<String>();
		IActivityListener listener = new IActivityListener() {
			public void onResume() {
				heard.add("resume");
			}

			public void onPause() {
				heard.add("pause");
			}

			public void onDestroy() {
				heard.add("destroy");
			}

			public void onNewIntent(Intent intent) {
				heard.add("newIntent " + intent.getAction());
			}
		};
		App app = controller.get();
		app.registerActivityListener(listener);
		// A null registration causes no failure in any callback that follows.
		app.registerActivityListener(null);
		// Listeners hear only while registered. The initial resume came before registration, the
		// pause after unregistering is missed, and registering again before destroy catches the
		// destroy.
		controller.pause().resume().newIntent(new Intent("again"));
		app.unregisterActivityListener(listener);
		controller.pause();
		app.registerActivityListener(listener);
		controller.destroy();

		assertEquals(Arrays.asList("pause", "resume", "newIntent again", "destroy"), heard);
	}

	@Test
	public void runOnGlThreadRunsInTheNextRenderedFrame() {
		final App app = Host.start().get();
		final List<String> ran = new ArrayList<String>();
		app.runOnGLThread(new Runnable() {
			public void run() {
				ran.add("first");
				app.runOnGLThread(new Runnable() {
					public void run() {
						ran.add("queued by first");
					}
				});
			}
		});
		// A runnable queued while the queue is being run waits for the next frame rather than
		// running in the same one.
		assertTrue(ran.isEmpty());
		Host.frame(app);
		assertEquals(Arrays.asList("first"), ran);
		Host.frame(app);
		assertEquals(Arrays.asList("first", "queued by first"), ran);
	}

	@Test
	public void readFileTriesTheZipThenThePlainFileAndOpenFileOpensAssets() throws Exception {
		MyRenderer renderer = Host.start().get().m_GLView.m_renderer;

		// "level" and "level.zip" both give the zip's first entry, "plain.txt" is read as it is,
		// and a name found neither way gives null.
		assertEquals("first entry", new String(renderer.readFile("level"), "UTF-8"));
		assertEquals("first entry", new String(renderer.readFile("level.zip"), "UTF-8"));
		assertEquals("plain file", new String(renderer.readFile("plain.txt"), "UTF-8"));
		assertNull(renderer.readFile("missing"));

		// openFile returns a stream over the file's bytes, or null when the file is absent.
		InputStream in = renderer.openFile("plain.txt");
		assertEquals("plain file", new String(in.readAllBytes(), "UTF-8"));
		assertNull(renderer.openFile("missing"));
	}

	@Test
	public void openUrlStartsAViewAndSilentProfileFollowsTheRinger() {
		App app = Host.start().get();
		MyRenderer renderer = app.m_GLView.m_renderer;
		// openURL starts an ACTION_VIEW activity with the URL as its data.
		renderer.openURL("https://localhost/news");
		Intent started = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, started.getAction());
		assertEquals("https://localhost/news", started.getDataString());

		AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
		// Vibrate counts as silent, and normal does not.
		audio.setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
		assertTrue(renderer.isSilentProfile());
		audio.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
		assertFalse(renderer.isSilentProfile());
	}

	@Test
	public void uniqueIdAndItsHash() throws Exception {
		String id = "3f2a9c01d4e5b678";
		// Set before the renderer is made. The later cases build a new MyRenderer after each
		// change to the value.
		Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, id);
		App app = Host.start().get();
		MyRenderer renderer = app.m_GLView.m_renderer;
		assertEquals(id, renderer.getUniqueId());

		// The same digest in base64, with the given table in place of base64's and its first
		// character in place of the padding.
		Mac mac = Mac.getInstance("HmacSHA1");
		// HMAC-SHA1 gives 20 bytes, which base64 turns into 28 characters: six full 3-byte groups
		// plus one of 2 bytes, so one '='. Each character is then swapped for the character at the
		// same position in givenTable, and '=' for its first character.
		mac.init(new SecretKeySpec("HMAC_KEY_PLACEHOLDER".getBytes("UTF-8"), "HmacSHA1"));
		String base64 = Base64.getEncoder().encodeToString(mac.doFinal(id.getBytes("UTF-8")));
		String base64Table = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/";
		String givenTable = "01234566789abcdefghijklmnopqrstuvwxyzaABCDEFGHIJKLMNOPQRSTUVWXYZ-_";
		StringBuilder expected = new StringBuilder();
		for (char c : base64.toCharArray()) {
			expected.append(c == '=' ? givenTable.charAt(0) : givenTable.charAt(base64Table.indexOf(c)));
		}
		assertEquals(28, expected.length());
		assertEquals(expected.toString(), renderer.getUniqueIdHash());

		Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "");
		// An empty id hashes to the word "empty" and an unset one to "null", rather than to a
		// digest.
		assertEquals("empty", new MyRenderer(app).getUniqueIdHash());
		Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, null);
		assertEquals("null", new MyRenderer(app).getUniqueIdHash());
	}

	@Test
	public void anAlertShowsOneButtonPerLabelAndThePressedOneReachesTheCore() {
		App app = Host.start().get();
		MyRenderer renderer = app.m_GLView.m_renderer;
		// 11 and 22 are the two pointers handed back, 7 is the panel id, and all three labels are
		// given.
		renderer.showAlert(11L, 22L, 7, "Title", "Message", "Yes", "No", "Later");
		// showAlert posts to the UI thread, so the looper must run before the dialog exists.
		shadowOf(Looper.getMainLooper()).idle();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Title", shadowOf(dialog).getTitle());
		assertEquals("Message", shadowOf(dialog).getMessage());
		assertEquals("Yes", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText());
		assertEquals("No", dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText());
		assertEquals("Later", dialog.getButton(DialogInterface.BUTTON_NEUTRAL).getText());

		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// The press is queued for the GL thread, so it reaches the core only with the next frame;
		// 2 is the negative button.
		assertFalse(Host.coreLog().contains("nativeAlertButtonPressed 11 22 7 2"));
		Host.frame(app);
		assertTrue(Host.coreLog().contains("nativeAlertButtonPressed 11 22 7 2"));

		renderer.showAlert(11L, 22L, 8, "Title", "Message", "OK", null, null);
		shadowOf(Looper.getMainLooper()).idle();
		dialog = ShadowAlertDialog.getLatestAlertDialog();
		// The null labels leave the negative and neutral buttons GONE.
		assertEquals(View.VISIBLE, dialog.getButton(DialogInterface.BUTTON_POSITIVE).getVisibility());
		assertEquals(View.GONE, dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());
		assertEquals(View.GONE, dialog.getButton(DialogInterface.BUTTON_NEUTRAL).getVisibility());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Host.frame(app);
		// The positive button answers 1 with panel id 8.
		assertTrue(Host.coreLog().contains("nativeAlertButtonPressed 11 22 8 1"));
	}
}
