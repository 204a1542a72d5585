/*
 * Robolectric tests of KWAdmob. Each test starts Flappy2048 and initialises the ads with an ad
 * unit. The main looper is run after each step, since the layout changes are posted there. A
 * relative position is expected to set the ad view's gravity and give a 320 by 50 banner. An
 * absolute position is expected to set left and top margins, and a second show while shown should
 * add no view.
 */
package com.vellevel.admob;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import android.os.Looper;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.google.ads.AdView;
import com.vellevel.flappy2048.Flappy2048;
import com.vellevel.kwgamebox.KWGameBox;

@RunWith(RobolectricTestRunner.class)
public class KWAdmobTest {
	@Before
	public void launchAndInit() {
		Robolectric.buildActivity(Flappy2048.class).setup();
		KWAdmob.init("ad-unit", 1);
		idle();
	}

	@Test
	public void showPlacesTheBannerByGravityAndHideTakesItOut() {
		// The assertion below ties position 4 to bottom and left.
		KWAdmob.setRelativePosition(4);
		KWAdmob.showAd();
		idle();
		AdView ad = (AdView) KWGameBox.rootLayout.getChildAt(0);
		assertEquals(Gravity.BOTTOM | Gravity.LEFT, ad.getGravity());
		ViewGroup.LayoutParams banner = ad.getChildAt(0).getLayoutParams();
		assertEquals(320, banner.width);
		assertEquals(50, banner.height);

		KWAdmob.hideAd();
		idle();
		assertEquals(0, KWGameBox.rootLayout.getChildCount());
	}

	@Test
	public void absolutePositionGivesMarginsAndASecondShowAddsNothing() {
		KWAdmob.setPosition(10, 20);
		KWAdmob.showAd();
		KWAdmob.showAd();
		idle();
		// One child despite two show calls.
		assertEquals(1, KWGameBox.rootLayout.getChildCount());
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) KWGameBox.rootLayout.getChildAt(0).getLayoutParams();
		assertEquals(10, params.leftMargin);
		assertEquals(20, params.topMargin);

		KWAdmob.hideAd();
		idle();
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}
}
