/*
 * Receives, on the UI thread, the messages sent under its registered id.
 */
package com.vellevel.kwgamebox;

import android.os.Message;

public interface KWMessageHandler {
	void handleMessage(Message msg);
}
