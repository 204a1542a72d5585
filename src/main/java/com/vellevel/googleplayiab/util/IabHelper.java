/*
 * Wraps Google Play's in-app billing service, API version 3, for inapp items. startSetup binds the
 * service, and its connection callback stores the binder in mService, which the query, purchase
 * and consume calls all use. Called before that, those calls throw on the null mService, catch it
 * and report IABHELPER_REMOTE_EXCEPTION. The query and consume calls run on the caller's thread
 * and call their listener before returning. A purchase takes two steps: launchPurchaseFlow records
 * the request code, sku and listener, and handleActivityResult later matches the activity result
 * against them. Purchase data counts only once verifyPurchase accepts its signature.
 */
package com.vellevel.googleplayiab.util;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Base64;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;

/**
 * Talks to Google Play's in-app billing service (version 3). A purchase counts only when its
 * signature verifies against the app's public key.
 */
public class IabHelper {
	/**
	 * Codes 0, 1 and 3 are the service's own response codes. The negative ones are made here for
	 * failures on this side: a thrown call, a result that is not OK but has no code, or a
	 * signature that does not verify.
	 */
	static final int BILLING_RESPONSE_RESULT_OK = 0;
	static final int BILLING_RESPONSE_RESULT_USER_CANCELED = 1;
	static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;
	static final int IABHELPER_REMOTE_EXCEPTION = -1001;
	static final int IABHELPER_BAD_RESPONSE = -1002;
	static final int IABHELPER_VERIFICATION_FAILED = -1003;

	/**
	 * Keys the service uses in its reply bundles and in the purchase screen's result intent.
	 * ITEM_TYPE_INAPP is the only item type this class asks for.
	 */
	static final String RESPONSE_CODE = "RESPONSE_CODE";
	static final String RESPONSE_INAPP_PURCHASE_DATA = "INAPP_PURCHASE_DATA";
	static final String RESPONSE_INAPP_SIGNATURE = "INAPP_DATA_SIGNATURE";
	static final String ITEM_TYPE_INAPP = "inapp";

	static final String TAG = "IabHelper";

	/**
	 * The application context from the constructor. It binds the service and supplies the package
	 * name sent with every call.
	 */
	Context mContext;
	/**
	 * The app's public key, Base64 of an X.509-encoded RSA key, decoded afresh by each
	 * verifyPurchase call.
	 */
	String mSignatureBase64;
	boolean mDebugLog = false;
	/**
	 * Set when the service connects and cleared when it disconnects. Every service call goes
	 * through it.
	 */
	IInAppBillingService mService;

	// the purchase flow under way
	int mRequestCode;
	/**
	 * handleActivityResult puts this sku in the Purchase it reports for a cancel or failure, where
	 * no purchase data is parsed.
	 */
	String mPurchasingSku;
	/**
	 * Null until the first launchPurchaseFlow. While null, handleActivityResult claims no result.
	 */
	OnIabPurchaseFinishedListener mPurchaseListener;

	public interface OnIabSetupFinishedListener {
		void onIabSetupFinished(IabResult result);
	}

	public interface QueryInventoryFinishedListener {
		void onQueryInventoryFinished(IabResult result, Inventory inv);
	}

	public interface OnIabPurchaseFinishedListener {
		void onIabPurchaseFinished(IabResult result, Purchase info);
	}

	public interface OnConsumeFinishedListener {
		void onConsumeFinished(Purchase purchase, IabResult result);
	}

	public IabHelper(Context ctx, String base64PublicKey) {
		mContext = ctx.getApplicationContext();
		mSignatureBase64 = base64PublicKey;
	}

	public void enableDebugLogging(boolean enable) {
		mDebugLog = enable;
	}

	// the listener hears once the billing service is connected, or at once if it can't be bound
	public void startSetup(final OnIabSetupFinishedListener listener) {
		// The connection outlives this call: onServiceConnected runs later on the main thread, and
		// only then is the listener told.
		ServiceConnection connection = new ServiceConnection() {
			@Override
			public void onServiceDisconnected(ComponentName name) {
				mService = null;
			}

			@Override
			public void onServiceConnected(ComponentName name, IBinder service) {
				mService = IInAppBillingService.Stub.asInterface(service);
				IabResult result;
				try {
					// Asks whether API version 3 supports inapp items for this package. Any code
					// other than 0 becomes the result's code, so the listener sees a failure.
					int response = mService.isBillingSupported(3, mContext.getPackageName(), ITEM_TYPE_INAPP);
					result = new IabResult(response, response == BILLING_RESPONSE_RESULT_OK ? "Setup successful." : "Billing v3 not supported.");
				} catch (Exception e) {
					result = new IabResult(IABHELPER_REMOTE_EXCEPTION, "Billing service unavailable.");
				}
				logDebug("Setup finished: " + result);
				listener.onIabSetupFinished(result);
			}
		};
		Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
		serviceIntent.setPackage("com.android.vending");
		// When bindService returns false, no service matched the intent, so the listener hears at
		// once with code 3.
		if (!mContext.bindService(serviceIntent, connection, Context.BIND_AUTO_CREATE)) {
			listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE, "Billing service unavailable."));
		}
	}

	public void queryInventoryAsync(QueryInventoryFinishedListener listener) {
		Inventory inv = new Inventory();
		IabResult result;
		try {
			// A null continuation token asks for the first page of owned items, and only that page
			// is read.
			Bundle owned = mService.getPurchases(3, mContext.getPackageName(), ITEM_TYPE_INAPP, null);
			int response = owned.getInt(RESPONSE_CODE);
			if (response == BILLING_RESPONSE_RESULT_OK) {
				ArrayList<String> dataList = owned.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
				ArrayList<String> signatureList = owned.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
				// The data and signature lists are parallel: entry i of one belongs to entry i of
				// the other. A purchase that fails verification is left out of the inventory but
				// does not change the result code.
				for (int i = 0; i < dataList.size(); i++) {
					if (verifyPurchase(dataList.get(i), signatureList.get(i))) {
						inv.addPurchase(new Purchase(dataList.get(i), signatureList.get(i)));
					} else {
						logDebug("Purchase signature verification FAILED: " + dataList.get(i));
					}
				}
			}
			// The result carries the service's code, so a non-zero code yields a failure with an
			// empty inventory.
			result = new IabResult(response, "Inventory refresh");
		} catch (Exception e) {
			result = new IabResult(IABHELPER_REMOTE_EXCEPTION, "Error refreshing inventory.");
		}
		listener.onQueryInventoryFinished(result, inv);
	}

	// opens the store's purchase screen; its answer comes back through handleActivityResult
	public void launchPurchaseFlow(Activity act, String sku, int requestCode, OnIabPurchaseFinishedListener listener, String extraData) {
		// Stored before the service call so that handleActivityResult can match the answer. A
		// second launch before the first answer replaces them.
		mRequestCode = requestCode;
		mPurchasingSku = sku;
		mPurchaseListener = listener;
		try {
			Bundle buyIntentBundle = mService.getBuyIntent(3, mContext.getPackageName(), sku, ITEM_TYPE_INAPP, extraData);
			int response = buyIntentBundle.getInt(RESPONSE_CODE);
			// When the service refuses, the listener hears at once with its code and a Purchase
			// holding only the sku, and no screen opens.
			if (response != BILLING_RESPONSE_RESULT_OK) {
				listener.onIabPurchaseFinished(new IabResult(response, "Unable to buy item"), new Purchase(sku));
				return;
			}
			PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");
			// The answer reaches the activity's onActivityResult under requestCode, and the
			// activity must pass it to handleActivityResult.
			act.startIntentSenderForResult(pendingIntent.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
		} catch (Exception e) {
			// Covers a null mService, a missing BUY_INTENT and a failed send alike.
			listener.onIabPurchaseFinished(new IabResult(IABHELPER_REMOTE_EXCEPTION, "Failed to send intent."), new Purchase(sku));
		}
	}

	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		// Returning false lets the activity offer the result elsewhere, either when the request
		// code is not this flow's or when no purchase was launched.
		if (requestCode != mRequestCode || mPurchaseListener == null) return false;

		if (data == null) data = new Intent();
		// A missing RESPONSE_CODE counts as OK, so resultCode and the signature decide the
		// outcome.
		int response = data.getIntExtra(RESPONSE_CODE, BILLING_RESPONSE_RESULT_OK);
		String purchaseData = data.getStringExtra(RESPONSE_INAPP_PURCHASE_DATA);
		String signature = data.getStringExtra(RESPONSE_INAPP_SIGNATURE);
		Purchase purchase = new Purchase(mPurchasingSku);
		IabResult result;
		// Checked in order: cancel, then any other non-OK resultCode or service code, then the
		// signature. So data is parsed only after it verifies. Example: RESULT_OK with response 7
		// gives code 7, while a non-OK, non-cancel resultCode with response 0 gives
		// IABHELPER_BAD_RESPONSE.
		if (resultCode == Activity.RESULT_CANCELED) {
			result = new IabResult(BILLING_RESPONSE_RESULT_USER_CANCELED, "User canceled.");
		} else if (resultCode != Activity.RESULT_OK || response != BILLING_RESPONSE_RESULT_OK) {
			result = new IabResult(response == BILLING_RESPONSE_RESULT_OK ? IABHELPER_BAD_RESPONSE : response, "Problem purchasing item.");
		} else if (!verifyPurchase(purchaseData, signature)) {
			result = new IabResult(IABHELPER_VERIFICATION_FAILED, "Signature verification failed for sku " + mPurchasingSku);
		} else {
			try {
				// If data that verified still fails to parse, the listener gets the sku-only
				// Purchase.
				purchase = new Purchase(purchaseData, signature);
				result = new IabResult(BILLING_RESPONSE_RESULT_OK, "Success");
			} catch (Exception e) {
				result = new IabResult(IABHELPER_BAD_RESPONSE, "Failed to parse purchase data.");
			}
		}
		logDebug("Purchase finished: " + result);
		mPurchaseListener.onIabPurchaseFinished(result, purchase);
		return true;
	}

	public void consumeAsync(Purchase purchase, OnConsumeFinishedListener listener) {
		IabResult result;
		try {
			// Consumption is keyed by the purchase token read from the Purchase's JSON, not by the
			// sku.
			int response = mService.consumePurchase(3, mContext.getPackageName(), purchase.getToken());
			result = new IabResult(response, (response == BILLING_RESPONSE_RESULT_OK ? "Successful consume of sku " : "Error consuming sku ") + purchase.getSku());
		} catch (Exception e) {
			result = new IabResult(IABHELPER_REMOTE_EXCEPTION, "Remote exception while consuming.");
		}
		listener.onConsumeFinished(purchase, result);
	}

	// SHA1withRSA over the purchase data, against the app's public key
	boolean verifyPurchase(String signedData, String signature) {
		try {
			// The key is rebuilt on every call. Any failure, whether a bad key, null input or a
			// signature that is not Base64, ends in the catch and returns false instead of
			// throwing.
			PublicKey key = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(Base64.decode(mSignatureBase64, Base64.DEFAULT)));
			Signature sig = Signature.getInstance("SHA1withRSA");
			sig.initVerify(key);
			sig.update(signedData.getBytes("UTF-8"));
			return sig.verify(Base64.decode(signature, Base64.DEFAULT));
		} catch (Exception e) {
			return false;
		}
	}

	void logDebug(String msg) {
		if (mDebugLog) Log.d(TAG, msg);
	}
}
