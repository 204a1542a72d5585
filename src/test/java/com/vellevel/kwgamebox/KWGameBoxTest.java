/*
 * Robolectric tests of KWGameBox's static registries, run through the Flappy2048 activity. A
 * message should reach only the handler registered under its what value, and a registered child
 * should hear pause and resume in order.
 */
package com.vellevel.kwgamebox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import android.os.Looper;
import android.os.Message;
import android.view.ViewGroup;

import com.vellevel.flappy2048.Flappy2048;

@RunWith(RobolectricTestRunner.class)
public class KWGameBoxTest {
	@Test
	public void messagesReachTheHandlerRegisteredUnderTheirId() {
		Flappy2048 game = Robolectric.buildActivity(Flappy2048.class).setup().get();
		assertSame(KWGameBox.rootLayout, ((ViewGroup) game.findViewById(android.R.id.content)).getChildAt(0));

		final ArrayList<Integer> received = new ArrayList<Integer>();
		int id = KWGameBox.registerMessageHandler(msg -> received.add(msg.arg1));
		// Sends the registered id and 0. Since 0 is below the first id, the dispatcher drops it,
		// so only one call arrives.
		for (int what : new int[] { id, 0 }) {
			Message msg = new Message();
			msg.what = what;
			msg.arg1 = what;
			KWGameBox.instance.sendKWMessage(msg);
		}
		// Messages wait on the main looper and are delivered only when it runs.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, received.size());
		assertEquals(id, (int) received.get(0));
	}

	@Test
	public void pauseAndResumeReachRegisteredChildren() {
		ActivityController<Flappy2048> controller = Robolectric.buildActivity(Flappy2048.class).setup();
		final StringBuilder calls = new StringBuilder();
		KWGameBox.registerKWGameBoxChild(new KWGameBoxChild() {
			public void onPause() {
				calls.append("pause ");
			}

			public void onResume() {
				calls.append("resume");
			}
		});
		// The child must see pause before resume.
		controller.pause().resume();
		assertEquals("pause resume", calls.toString());
	}
}
