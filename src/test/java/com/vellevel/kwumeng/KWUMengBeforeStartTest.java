/*
 * Expects KWUMeng calls made before startWithAppKey to log nothing under MobclickAgent and to give
 * an empty config value. The start itself should report the app key, the channel and a session
 * start once the main looper runs.
 */
package com.vellevel.kwumeng;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import android.os.Looper;

import com.vellevel.flappy2048.Flappy2048;

// startWithAppKey works once per process, so the calls before it are tested in a process of their own
@RunWith(RobolectricTestRunner.class)
public class KWUMengBeforeStartTest {
	@Test
	public void callsBeforeStartDoNothingAndStartBeginsTheSession() {
		Robolectric.buildActivity(Flappy2048.class).setup();
		KWUMeng.event("level", "one");
		KWUMeng.beginLogPageView("menu");
		KWUMeng.endLogPageView("menu");

		assertTrue(ShadowLog.getLogsForTag("MobclickAgent").isEmpty());
		assertEquals("", KWUMeng.getConfigParams("difficulty"));

		KWUMeng.startWithAppKey("app-key", "channel");
		shadowOf(Looper.getMainLooper()).idle();
		// Uses KWUMengTest.reports, which reads the MobclickAgent log.
		assertEquals("[app key app-key, channel channel, session start]", KWUMengTest.reports().toString());
	}
}
