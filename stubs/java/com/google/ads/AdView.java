/*
 * Stand-in for the AdMob SDK (not served by any registry): loadAd puts one plain placeholder
 * banner of the ad's size into the view; no network, no ad.
 */
package com.google.ads;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.widget.RelativeLayout;

public class AdView extends RelativeLayout implements Ad {
	private final AdSize adSize;

	public AdView(Activity activity, AdSize adSize, String adUnitId) {
		super(activity);
		this.adSize = adSize;
	}

	public void loadAd(AdRequest request) {
		float density = getResources().getDisplayMetrics().density;
		int width = adSize.width == AdSize.FULL_WIDTH ? LayoutParams.MATCH_PARENT : Math.round(adSize.width * density);
		View banner = new View(getContext());
		banner.setBackgroundColor(Color.rgb(255, 193, 7));
		addView(banner, new LayoutParams(width, Math.round(adSize.height * density)));
	}
}
