/*
 * Boots the game activity through create, start and resume with a billing service registered, then
 * prints the title and the first content view. installBillingService is shared with the billing
 * tests. Robolectric's shadow application hands the given service to any bindService call for that
 * intent, so IabHelper's startSetup connects to it.
 */
package com.vellevel.flappy2048;

import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.content.ComponentName;
import android.content.Intent;
import android.view.ViewGroup;

import com.android.vending.billing.BillingServiceStandIn;

/**
 * Starts the game with Robolectric as its host, and prints its screen.
 */
@RunWith(RobolectricTestRunner.class)
public class Flappy2048Launch {
	// the host's part: the billing service that the Play Store would bring
	public static void installBillingService(BillingServiceStandIn billing) {
		// Action and package must match IabHelper's bind intent exactly, or binding finds no
		// service.
		Intent bind = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
		shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(bind, new ComponentName("com.android.vending", "BillingService"), billing);
	}

	@Test
	public void launch() {
		installBillingService(new BillingServiceStandIn(RuntimeEnvironment.getApplication()));
		Flappy2048 game = Robolectric.buildActivity(Flappy2048.class).create().start().resume().get();
		ViewGroup content = game.findViewById(android.R.id.content);
		System.out.println(game.getTitle() + " shows " + content.getChildAt(0));
	}
}
