/*
 * Parses a JSON string once and sets messageValid to whether that worked. The getters use
 * org.json's opt defaults, so a missing key or an unparsed message gives 0, an empty string or
 * false.
 */
package com.vellevel.kwgamebox;

import org.json.JSONObject;

/**
 * Reads a message that native code hands over as a JSON object.
 */
public class KWNativeMessageDecode {
	public boolean		messageValid;
	private JSONObject	elements = new JSONObject();

	public KWNativeMessageDecode(String message) {
		try {
			elements = new JSONObject(message);
			messageValid = true;
		} catch (Exception e) {
			messageValid = false;
		}
	}

	public int getElementInt(String key) {
		return elements.optInt(key);
	}

	public String getElementString(String key) {
		return elements.optString(key);
	}

	public boolean getElementBoolean(String key) {
		return elements.optBoolean(key);
	}
}
