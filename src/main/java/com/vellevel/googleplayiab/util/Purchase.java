package com.vellevel.googleplayiab.util;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A purchase, read from the JSON data that the billing service signs.
 */
public class Purchase {
	String mSku;
	String mToken;
	String mOriginalJson;
	String mSignature;

	// the purchase of this sku that did not go through
	Purchase(String sku) {
		mSku = sku;
	}

	public Purchase(String jsonPurchaseInfo, String signature) throws JSONException {
		JSONObject o = new JSONObject(jsonPurchaseInfo);
		mSku = o.optString("productId");
		mToken = o.optString("purchaseToken");
		mOriginalJson = jsonPurchaseInfo;
		mSignature = signature;
	}

	public String getSku() {
		return mSku;
	}

	String getToken() {
		return mToken;
	}

	public String toString() {
		return "PurchaseInfo(sku " + mSku + "):" + mOriginalJson;
	}
}
