package com.vellevel.kwgamebox;

import java.util.ArrayList;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.RelativeLayout;

/**
 * The game's activity. Native code calls the plug-ins from its own threads, so they post their
 * work to the UI thread as messages, to the handlers that they register here.
 */
public class KWGameBox extends Activity {
	public static KWGameBox			instance;
	public static RelativeLayout	rootLayout;

	// ids start at 1: the handler with id n is at index n - 1
	private static ArrayList<KWMessageHandler>	messageHandlers = new ArrayList<KWMessageHandler>();
	private static ArrayList<KWGameBoxChild>	children = new ArrayList<KWGameBoxChild>();

	private Handler uiHandler = new Handler(Looper.getMainLooper(), new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			if (msg.what >= 1 && msg.what <= messageHandlers.size()) {
				messageHandlers.get(msg.what - 1).handleMessage(msg);
			}
			return true;
		}
	});

	public static synchronized int registerMessageHandler(KWMessageHandler handler) {
		messageHandlers.add(handler);
		return messageHandlers.size();
	}

	public static synchronized void registerKWGameBoxChild(KWGameBoxChild child) {
		children.add(child);
	}

	public void sendKWMessage(Message msg) {
		uiHandler.sendMessage(msg);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		instance = this;
		rootLayout = new RelativeLayout(this);
		setContentView(rootLayout);
	}

	@Override
	protected void onPause() {
		super.onPause();
		for (KWGameBoxChild child : children) {
			child.onPause();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		for (KWGameBoxChild child : children) {
			child.onResume();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		for (KWGameBoxChild child : children) {
			if (child.handleActivityResult(requestCode, resultCode, data)) {
				return;
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
}
