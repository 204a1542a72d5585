/*
 * Robolectric tests of KWUMeng after it has started. Each test launches the game, starts with an
 * app key and clears the log, so only the test's own MobclickAgent reports are compared. The tests
 * expect event and page reports, online parameters read from a properties file named by a system
 * property, and a session end and start on pause and resume.
 */
package com.vellevel.kwumeng;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.FileWriter;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import android.os.Looper;

import com.vellevel.flappy2048.Flappy2048;

@RunWith(RobolectricTestRunner.class)
public class KWUMengTest {
	ActivityController<Flappy2048> game;

	@Before
	public void launchAndStart() {
		game = Robolectric.buildActivity(Flappy2048.class).setup();
		KWUMeng.startWithAppKey("app-key", "channel");
		shadowOf(Looper.getMainLooper()).idle();
		ShadowLog.clear();
	}

	static List<String> reports() {
		// Durations vary between runs, so every number followed by ms becomes N.
		return ShadowLog.getLogsForTag("MobclickAgent").stream().map(item -> item.msg.replaceAll("\\d+ ms", "N ms")).toList();
	}

	@Test
	public void eventsAndPageViewsAreReported() {
		KWUMeng.event("level", "one");
		KWUMeng.beginLogPageView("menu");
		KWUMeng.endLogPageView("menu");
		// The second end of the same page adds no report, so the expected list holds one page
		// entry.
		KWUMeng.endLogPageView("menu");
		KWUMeng.beginEvent("boss", "one");
		KWUMeng.endEvent("boss", "one");

		assertEquals("[event level, label one accumulation 1, page menu, duration N ms, event boss, label one, duration N ms]", reports().toString());
	}

	@Test
	public void onlineParametersComeFromTheConfigFile() throws Exception {
		File config = File.createTempFile("online", ".properties");
		try (FileWriter out = new FileWriter(config)) {
			out.write("difficulty=hard\n");
		}
		System.setProperty("umeng.onlineConfig", config.getPath());
		KWUMeng.updateOnlineConfig();

		assertEquals("hard", KWUMeng.getConfigParams("difficulty"));
		assertEquals("", KWUMeng.getConfigParams("speed"));
	}

	@Test
	public void pausingAndResumingEndsAndStartsTheSession() {
		game.pause().resume();
		assertEquals("[session, duration N ms, session start]", reports().toString());
	}
}
