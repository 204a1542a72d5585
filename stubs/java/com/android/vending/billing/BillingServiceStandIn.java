/*
 * Stand-in for Google Play's in-app billing service (version 3), which is not on this machine.
 * It answers unpaid: it owns nothing until a test's own addPurchase says the user paid. The
 * store's purchase screen is not written: its answer is an activity result that a test delivers.
 */
package com.android.vending.billing;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public class BillingServiceStandIn extends IInAppBillingService.Stub {
	static final int RESULT_OK = 0;
	static final int RESULT_BILLING_UNAVAILABLE = 3;
	static final int RESULT_ITEM_NOT_OWNED = 8;

	private final Context context;
	// each owned purchase: sku, purchase token, signed JSON data, signature
	private final ArrayList<String[]> owned = new ArrayList<String[]>();

	public BillingServiceStandIn(Context context) {
		this.context = context;
	}

	// a test's own call: the user has paid for this purchase
	public synchronized void addPurchase(String purchaseData, String signature) throws JSONException {
		JSONObject o = new JSONObject(purchaseData);
		owned.add(new String[] { o.getString("productId"), o.getString("purchaseToken"), purchaseData, signature });
	}

	@Override
	public int isBillingSupported(int apiVersion, String packageName, String type) {
		return "inapp".equals(type) ? RESULT_OK : RESULT_BILLING_UNAVAILABLE;
	}

	@Override
	public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
		Intent screen = new Intent("com.android.vending.billing.PURCHASE").setPackage("com.android.vending").putExtra("sku", sku);
		Bundle answer = new Bundle();
		answer.putInt("RESPONSE_CODE", RESULT_OK);
		answer.putParcelable("BUY_INTENT", PendingIntent.getActivity(context, 0, screen, PendingIntent.FLAG_IMMUTABLE));
		return answer;
	}

	@Override
	public synchronized Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
		ArrayList<String> skus = new ArrayList<String>(), data = new ArrayList<String>(), signatures = new ArrayList<String>();
		for (String[] purchase : owned) {
			skus.add(purchase[0]);
			data.add(purchase[2]);
			signatures.add(purchase[3]);
		}
		Bundle answer = new Bundle();
		answer.putInt("RESPONSE_CODE", RESULT_OK);
		answer.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", skus);
		answer.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
		answer.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatures);
		return answer;
	}

	@Override
	public synchronized int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
		for (String[] purchase : owned) {
			if (purchase[1].equals(purchaseToken)) {
				owned.remove(purchase);
				return RESULT_OK;
			}
		}
		return RESULT_ITEM_NOT_OWNED;
	}
}
