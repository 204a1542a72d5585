/*
 * Small working replacement for the UMeng analytics SDK's MobclickAgent, which no registry serves:
 * each report that would go to its server is written to android.util.Log, tag "MobclickAgent";
 * online parameters come from the properties file that the system property umeng.onlineConfig names.
 */
package com.umeng.analytics;

import java.io.FileInputStream;
import java.util.HashMap;
import java.util.Properties;

import android.content.Context;
import android.os.SystemClock;
import android.util.Log;

public class MobclickAgent {
	static final String TAG = "MobclickAgent";

	// the begin time, in ms, of each session, page view and timed event under way
	private static final HashMap<String, Long> begins = new HashMap<String, Long>();
	private static Properties onlineConfig = new Properties();

	public static void onResume(Context context, String appKey, String channelId) {
		Log.i(TAG, "app key " + appKey + ", channel " + channelId);
		onResume(context);
	}

	public static void onResume(Context context) {
		Log.i(TAG, "session start");
		begin("session");
	}

	public static void onPause(Context context) {
		end("session");
	}

	public static void onPageStart(String page) {
		begin("page " + page);
	}

	public static void onPageEnd(String page) {
		end("page " + page);
	}

	public static void onEvent(Context context, String id) {
		onEvent(context, id, null, 1);
	}

	public static void onEvent(Context context, String id, String label) {
		onEvent(context, id, label, 1);
	}

	public static void onEvent(Context context, String id, int accumulation) {
		onEvent(context, id, null, accumulation);
	}

	public static void onEvent(Context context, String id, String label, int accumulation) {
		Log.i(TAG, event(id, label) + " accumulation " + accumulation);
	}

	public static void onEventBegin(Context context, String id) {
		onEventBegin(context, id, null);
	}

	public static void onEventEnd(Context context, String id) {
		onEventEnd(context, id, null);
	}

	public static void onEventBegin(Context context, String id, String label) {
		begin(event(id, label));
	}

	public static void onEventEnd(Context context, String id, String label) {
		end(event(id, label));
	}

	public static void updateOnlineConfig(Context context) {
		String path = System.getProperty("umeng.onlineConfig");
		if (path == null) return;
		Properties loaded = new Properties();
		try (FileInputStream in = new FileInputStream(path)) {
			loaded.load(in);
			onlineConfig = loaded;
		} catch (Exception e) {
			Log.w(TAG, "no online config: " + e);
		}
	}

	public static String getConfigParams(Context context, String key) {
		return onlineConfig.getProperty(key, "");
	}

	private static String event(String id, String label) {
		return "event " + id + (label == null ? "" : ", label " + label);
	}

	private static synchronized void begin(String key) {
		begins.put(key, SystemClock.elapsedRealtime());
	}

	// reports the time since the matching begin; an end with no begin reports nothing
	private static synchronized void end(String key) {
		Long begin = begins.remove(key);
		if (begin != null) {
			Log.i(TAG, key + ", duration " + (SystemClock.elapsedRealtime() - begin) + " ms");
		}
	}
}
