/*
 * Places a Google AdMob banner in the game's root layout. The static entry points init, showAd and
 * hideAd only post messages through KWGameBox, and the registered handlers do the view work when
 * KWGameBox dispatches them. init must run first because it registers the message IDs that showAd
 * and hideAd send; until then those IDs are still zero. Position settings are read only when the
 * show handler runs, so they must be set before showAd, and a banner already on screen keeps its
 * layout until it is hidden and shown again.
 */
package com.vellevel.admob;

import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.widget.RelativeLayout;

import com.google.ads.Ad;
import com.google.ads.AdListener;
import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;
import com.vellevel.kwgamebox.KWGameBox;
import com.vellevel.kwgamebox.KWMessageHandler;

public class KWAdmob implements View.OnClickListener, AdListener {
	private static KWAdmob		instance;
	private static AdView		m_admobView;
	private static int			msgID_Init;
	private static int			msgID_Show;
	private static int			msgID_Hide;
	
	private static boolean		bShowed;
	
	// 屏幕绝对坐标
	private static boolean		bAbsolutePosition = false;
	private static int			viewX = 0;
	private static int			viewY = 0;
	
	// 屏幕相对坐标
	private static int			relativePos = 0;	// 0 : Top-Center, 1 : Top-Left, 2 : Top-Right, 3 : Bottom-Center, 4 : Bottom-Left, 5 : Bottom-Right
	
	// initialize Admob
	public static void init(String strAdmobKey, int nBannerSize) {
		// Runs once: later calls with a different key or size are ignored.
		if (instance == null) {
			instance = new KWAdmob();
			instance.initInternal(strAdmobKey, nBannerSize);
		}
	}

	// initialize Admob
	public void initInternal(String strAdmobKey, int nBannerSize) {
		msgID_Init = KWGameBox.registerMessageHandler(new KWMessageHandler() {
			@Override
			public void handleMessage(Message msg) {
				initHandler(msg);
			}
		});
		msgID_Show = KWGameBox.registerMessageHandler(new KWMessageHandler() {
			@Override
			public void handleMessage(Message msg) {
				showHandler(msg);
			}
		});
		msgID_Hide = KWGameBox.registerMessageHandler(new KWMessageHandler() {
			@Override
			public void handleMessage(Message msg) {
				hideHandler(msg);
			}
		});

		Message msg = new Message();
		msg.what = msgID_Init;
		msg.arg1 = nBannerSize;
		msg.obj = strAdmobKey;
		KWGameBox.instance.sendKWMessage(msg);

		// wait briefly for the ad view to be created
		for (int i = 0; i < 3; i++) {
			// Checks up to three times, 100 ms apart (about 300 ms at most), for the init handler
			// to create the view, then returns either way, so the view may still be null
			// afterwards.
			if (m_admobView != null) {
				break;
			}
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}
	
	private void initHandler(Message msg) {
		// create ads layer
		String strAdmobKey = (String)msg.obj;
		AdSize bannerSize = getAdmobBannerSize(msg.arg1);
		// Creates the view only once, so a repeated init message never replaces an existing
		// banner.
		if (m_admobView == null) {
			m_admobView = new AdView(KWGameBox.instance, bannerSize, strAdmobKey);
			
			AdRequest adRequest = new AdRequest();
			m_admobView.loadAd(adRequest);

		}
	}
	
	// 由整型转换为AdmobSize
	private AdSize getAdmobBannerSize(int nBannerSize) {
		AdSize ret;
		
		// Maps codes 1 to 6 to sizes, for example 6 gives SMART_BANNER; any other value, including
		// 0, falls back to BANNER.
		switch (nBannerSize) {
		case 1:
			ret = AdSize.BANNER;
			break;
		case 2:
			ret = AdSize.IAB_MRECT;
			break;
		case 3:
			ret = AdSize.IAB_BANNER;
			break;
		case 4:
			ret = AdSize.IAB_LEADERBOARD;
			break;
		case 5:
			ret = AdSize.IAB_WIDE_SKYSCRAPER;
			break;
		case 6:
			ret = AdSize.SMART_BANNER;
			break;
		default:
			ret = AdSize.BANNER;
			break;
		}
		
		return ret;
	}

	// set relative position 
	public static void setRelativePosition(int position) {
		// Each call switches the mode, so whichever setter ran last decides how the next show
		// places the banner.
		bAbsolutePosition = false;
		relativePos = position;
	}
	
	public static void setPosition(int x, int y) {
		bAbsolutePosition = true;
		viewX = x;
		viewY = y;
	}
	
	// show the add
	public static void showAd() {
		Message msg = new Message();
		msg.what = msgID_Show;
		KWGameBox.instance.sendKWMessage(msg);
	}
	
	private void showHandler(Message msg) {
		// Does nothing before the view exists or while it is already attached, so calling show
		// twice never adds the same view to rootLayout twice.
		if (m_admobView != null && !bShowed) {
			RelativeLayout.LayoutParams layoutParam;
			if (bAbsolutePosition) {
				// In absolute mode the banner is offset from the layout's top-left corner by the
				// margins, for example x=0 and y=50 puts it 50 px down.
				layoutParam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
				layoutParam.leftMargin = viewX;
				layoutParam.topMargin = viewY;
			}
			else {
				// In relative mode the view fills its parent and gravity places the banner inside
				// it; unknown codes such as 7 fall back to top-center.
				layoutParam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
				switch(relativePos) {
				case 0:
					m_admobView.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
					break;
				case 1:
					m_admobView.setGravity(Gravity.TOP | Gravity.LEFT);
					break;
				case 2:
					m_admobView.setGravity(Gravity.TOP | Gravity.RIGHT);
					break;
				case 3:
					m_admobView.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
					break;
				case 4:
					m_admobView.setGravity(Gravity.BOTTOM | Gravity.LEFT);
					break;
				case 5:
					m_admobView.setGravity(Gravity.BOTTOM | Gravity.RIGHT);
					break;
				default:
					m_admobView.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
					break;
				}
			}
			KWGameBox.rootLayout.addView(m_admobView, layoutParam);
			bShowed = true;
		}
	}

	// hide the add
	public static void hideAd() {
		Message msg = new Message();
		msg.what = msgID_Hide;
		KWGameBox.instance.sendKWMessage(msg);
	}
	
	private void hideHandler(Message msg) {
		// Removes the view only when it is shown, so calling hide before show does nothing.
		if (bShowed) {
			KWGameBox.rootLayout.removeView(m_admobView);
			bShowed = false;
		}
	}	

	@Override
	public void onClick(View view) {
	}
	
	@Override
	public void onDismissScreen(Ad ad) {
	}
	@Override
	public void onFailedToReceiveAd(Ad ad, AdRequest.ErrorCode error) {
	}
	@Override
	public void onLeaveApplication(Ad ad) {
	}
	@Override
	public void onPresentScreen(Ad ad) {
	}
	@Override
	public void onReceiveAd(Ad ad) {
	}
}
