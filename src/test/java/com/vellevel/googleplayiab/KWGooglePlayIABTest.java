/*
 * Robolectric tests of KWGooglePlayIAB's purchase flow. Each test launches the game, initialises
 * it with the public half of the test key and a two-product list, and runs the main looper so
 * setup finishes. A test then asks to buy, plays the store screen's answer into the activity, and
 * checks what the game logged under the flappy2048 tag and what stays owned.
 */
package com.vellevel.googleplayiab;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.util.Base64;

import com.android.vending.billing.BillingServiceStandIn;
import com.vellevel.flappy2048.Flappy2048;
import com.vellevel.flappy2048.Flappy2048Launch;
import com.vellevel.kwgamebox.KWGameBox;
import com.vellevel.kwgamebox.KWNativeMessageDecode;

@RunWith(RobolectricTestRunner.class)
public class KWGooglePlayIABTest {
	/**
	 * gold is consumable and noads is not. ProductNumber must match the indexes 0 and 1.
	 */
	static final String PRODUCTS = "{\"ProductNumber\":2,\"ProductId0\":\"gold\",\"ProductConsumable0\":true,\"ProductId1\":\"noads\",\"ProductConsumable1\":false}";

	// the test's own key pair: its public key is the app key, its private key signs the purchases
	static KeyPair keys;
	static BillingServiceStandIn billing;

	@Before
	public void launchAndInit() throws Exception {
		// Created only while still null, so later tests in the same run reuse the key and the
		// service, along with whatever it still owns.
		if (billing == null) {
			keys = KeyPairGenerator.getInstance("RSA").generateKeyPair();
			billing = new BillingServiceStandIn(RuntimeEnvironment.getApplication());
		}
		launch(billing);
	}

	static void launch(BillingServiceStandIn billing) {
		Flappy2048Launch.installBillingService(billing);
		Robolectric.buildActivity(Flappy2048.class).setup();
		// Encoded in Base64 without line breaks, the form IabHelper decodes into an X.509 key.
		KWGooglePlayIAB.init(Base64.encodeToString(keys.getPublic().getEncoded(), Base64.NO_WRAP), PRODUCTS);
		shadowOf(Looper.getMainLooper()).idle();
	}

	// a purchase's data and its signature by the test's key
	static String[] signed(String sku) throws Exception {
		// Holds the productId and purchaseToken that Purchase and the billing service read. It is
		// signed with SHA1withRSA over its UTF-8 bytes, as verifyPurchase checks.
		String data = "{\"productId\":\"" + sku + "\",\"purchaseToken\":\"token-" + sku + "\"}";
		Signature signer = Signature.getInstance("SHA1withRSA");
		signer.initSign(keys.getPrivate());
		signer.update(data.getBytes("UTF-8"));
		String signature = Base64.encodeToString(signer.sign(), Base64.NO_WRAP);
		return new String[] { data, signature };
	}

	static List<String> nativeLog() {
		return ShadowLog.getLogsForTag("flappy2048").stream().map(item -> item.msg).toList();
	}

	// the store's purchase screen answers the request that the game made
	private static void answerPurchaseScreen(int resultCode, String data, String signature) {
		// Answers the request code of the last intent sender the activity started, with
		// RESPONSE_CODE 0, so the outcome turns on resultCode and the signature.
		ShadowActivity game = shadowOf(KWGameBox.instance);
		Intent answer = new Intent().putExtra("RESPONSE_CODE", 0).putExtra("INAPP_PURCHASE_DATA", data).putExtra("INAPP_DATA_SIGNATURE", signature);
		game.callOnActivityResult(game.getLastIntentSenderRequest().requestCode, resultCode, answer);
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void aPaidConsumableIsConsumedAndReportedPurchased() throws Exception {
		KWGooglePlayIAB.purchaseProduct("gold");
		String[] purchase = signed("gold");
		// Owned before the answer so that consuming it can succeed. The empty list afterwards
		// shows it was consumed.
		billing.addPurchase(purchase[0], purchase[1]);
		answerPurchaseScreen(Activity.RESULT_OK, purchase[0], purchase[1]);

		assertEquals(List.of("gold Purchased"), nativeLog());
		assertTrue(billing.getPurchases(3, "", "inapp", null).getStringArrayList("INAPP_PURCHASE_ITEM_LIST").isEmpty());
	}

	@Test
	public void aCancelledPurchaseShowsTheAlertAndFails() {
		KWGooglePlayIAB.purchaseProduct("gold");
		answerPurchaseScreen(Activity.RESULT_CANCELED, null, null);

		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
		assertEquals(List.of("gold PurchaseFailed"), nativeLog());
	}

	@Test
	public void aPurchaseWhoseSignatureDoesNotVerifyFails() throws Exception {
		KWGooglePlayIAB.purchaseProduct("noads");
		String[] other = signed("gold");
		// Renaming the sku after signing makes the gold signature fail on the noads data.
		answerPurchaseScreen(Activity.RESULT_OK, other[0].replace("gold", "noads"), other[1]);

		assertEquals(List.of("noads PurchaseFailed"), nativeLog());
	}

	@Test
	public void anInvalidProductListIsNotValid() {
		assertFalse(new KWNativeMessageDecode("ProductNumber=2").messageValid);
	}
}
