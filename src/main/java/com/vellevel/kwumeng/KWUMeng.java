/*
 * Bridges game-side analytics calls to the Umeng MobclickAgent SDK through the KWGameBox host.
 * startWithAppKey creates the single instance once and registers it as a KWGameBox child. It then
 * passes the app key and channel id in a Bundle message to a handler registered with the host, and
 * that handler calls MobclickAgent.onResume with them. Every other static method does nothing
 * until the instance exists, and getConfigParams returns an empty string in that case.
 */
package com.vellevel.kwumeng;

import android.os.Bundle;
import android.os.Message;

import com.vellevel.kwgamebox.KWGameBox;
import com.vellevel.kwgamebox.KWGameBoxChild;
import com.vellevel.kwgamebox.KWMessageHandler;
import com.umeng.analytics.MobclickAgent;

public class KWUMeng extends KWGameBoxChild {	
	final static String TAG = "KWUMeng";	
	static KWUMeng instance;
	static int msgID_Init;

	/**
	 * Only the first call has any effect, so a later call never replaces the first app key or
	 * channel id.
	 */
	public static void startWithAppKey(String strAppKey,String strChannelId){
		if(instance==null){
			instance = new KWUMeng();
			KWGameBox.registerKWGameBoxChild(instance);
			instance.initInternal(strAppKey, strChannelId);
		}
	}
	public void initInternal(String strAppKey,String strChannelId) {
		// The id returned by the host is stored in msgID_Init so that the message built below uses
		// the same what value the handler was registered under; registration must therefore happen
		// before sending.
		msgID_Init = KWGameBox.registerMessageHandler(new KWMessageHandler(){
			@Override
			public void handleMessage(Message msg) {
				initHandler(msg);
			}});
    	Message msg = new Message();
    	msg.what = msgID_Init;
    	Bundle obj = new Bundle();
    	obj.putString("appKey", strAppKey);
    	obj.putString("channelId", strChannelId);
    	msg.obj = obj;
        // The handler runs when the host dispatches this message, not inside this call. Because
        // instance is already set, events logged before then still pass the null checks.
        KWGameBox.instance.sendKWMessage(msg);
	}
	public static void initHandler(Message msg){
		// The keys read here must match the ones written in initInternal; a missing key makes
		// getString return null.
		Bundle para = (Bundle) msg.obj;
		String strAppKey = para.getString("appKey");
		String strChannelId = para.getString("channelId");
		MobclickAgent.onResume(KWGameBox.instance, strAppKey, strChannelId);
	}
	public static void beginLogPageView(String strPageName){
		if(instance!=null)
			MobclickAgent.onPageStart(strPageName);
	}
	public static void endLogPageView(String strPageName){
		if(instance!=null)
			MobclickAgent.onPageEnd(strPageName);
	}
	
	public static void event(String eventId){	
	if(instance!=null)	
		MobclickAgent.onEvent(KWGameBox.instance, eventId);
	}
	public static void event(String eventId,String label){
	if(instance!=null)
		MobclickAgent.onEvent(KWGameBox.instance, eventId, label);
	}
	public static void event(String eventId,int accumulation){
	if(instance!=null)
		MobclickAgent.onEvent(KWGameBox.instance, eventId, accumulation);
	}
	public static void event(String eventId,String label,int accumulation){	
	if(instance!=null)
		MobclickAgent.onEvent(KWGameBox.instance, eventId, label, accumulation);
	}

	public static void beginEvent(String eventId){	
	if(instance!=null)	
		MobclickAgent.onEventBegin(KWGameBox.instance, eventId);
	}
	public static void endEvent(String eventId){	
	if(instance!=null)	
		MobclickAgent.onEventEnd(KWGameBox.instance, eventId);
	}	
	public static void beginEvent(String eventId,String label){	
	if(instance!=null)	
		MobclickAgent.onEventBegin(KWGameBox.instance, eventId, label);
	}
	public static void endEvent(String eventId,String label){	
	if(instance!=null)	
		MobclickAgent.onEventEnd(KWGameBox.instance, eventId,label);
	}	
			
	public static void updateOnlineConfig(){
	if(instance!=null)
		MobclickAgent.updateOnlineConfig(KWGameBox.instance);
	}	
		
	public static String getConfigParams(String key){
	return instance==null?"":MobclickAgent.getConfigParams(KWGameBox.instance, key);
	}

	@Override
	public void onPause() {
		super.onPause();
		// Pairs with onResume below so the SDK sees the host activity's pause and resume.
		MobclickAgent.onPause(KWGameBox.instance);
	}
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(KWGameBox.instance);
	}
}
