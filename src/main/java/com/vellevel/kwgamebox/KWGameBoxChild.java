package com.vellevel.kwgamebox;

import android.content.Intent;

/**
 * A plug-in that KWGameBox tells of its pause, resume and activity results.
 */
public class KWGameBoxChild {
	public void onPause() {
	}

	public void onResume() {
	}

	// returns true when the child has handled the result
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		return false;
	}
}
