package com.cydevan.ka3d;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class AppTest {

	@Test
	public void startsFromTheManifestAndAFrameReachesTheCore() {
		App app = Host.start().get();
		assertTrue(app.getIntent().hasCategory(Intent.CATEGORY_LAUNCHER));
		assertSame(app, App.getInstance());
		assertSame(app.m_rootViewGroup, app.m_GLView.getParent());
		Host.frame(app);

		String filesDir = app.getFilesDir().getAbsolutePath();
		assertEquals(Arrays.asList("nativeInit 800 480 " + filesDir, "nativeGetPossibleOrientations",
				"nativeResize 800 480", "nativeResume", "nativeUpdate"), Host.coreLog());
	}
}
