/*
 * Checks what init does with purchases already owned at startup. With gold and noads signed and
 * owned, the game should log gold as purchased and noads as restored, and only noads should stay
 * owned, so the consumable was consumed.
 */
package com.vellevel.googleplayiab;

import static org.junit.Assert.assertEquals;

import java.security.KeyPairGenerator;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.android.vending.billing.BillingServiceStandIn;

// init runs once per process, so what it finds owned is tested in a process of its own
@RunWith(RobolectricTestRunner.class)
public class KWGooglePlayIABRestoreTest {
	@Test
	public void atInitOwnedProductsAreRestoredOrConsumed() throws Exception {
		// Assigned before signing, because signed and launch both read this shared key.
		KWGooglePlayIABTest.keys = KeyPairGenerator.getInstance("RSA").generateKeyPair();
		BillingServiceStandIn billing = new BillingServiceStandIn(RuntimeEnvironment.getApplication());
		for (String sku : new String[] { "gold", "noads" }) {
			String[] purchase = KWGooglePlayIABTest.signed(sku);
			billing.addPurchase(purchase[0], purchase[1]);
		}

		KWGooglePlayIABTest.launch(billing);

		assertEquals(List.of("gold Purchased", "noads Restored"), KWGooglePlayIABTest.nativeLog());
		assertEquals(List.of("noads"), billing.getPurchases(3, "", "inapp", null).getStringArrayList("INAPP_PURCHASE_ITEM_LIST"));
	}
}
