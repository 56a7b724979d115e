/*
 * Connects JavaScript calls from a web page to the app's settings and to a Handler that the host
 * supplies. The enable and disable calls go straight to the settings API. The cache refresh runs
 * on a new thread. The popup-rule request only posts MESSAGE_POPUP_CARD_RULE, so the host's
 * handler does that work.
 */
package cn.cydatix.online.smsapi.app;

import android.content.Context;
import android.os.Handler;
import android.webkit.JavascriptInterface;

import cn.cydatix.online.smsapi.CacheListenerRegistry;
import cn.cydatix.online.smsapi.SmsPlus;
import cn.cydatix.online.smsapi.SmsPlus4App;

public class MessageSettingJsCallback {

	private Context context;
	private Handler handler;
	
	public static final int MESSAGE_UPDATE_CACHE = 0;
	public static final int MESSAGE_POPUP_CARD_RULE = 1;
	
	public MessageSettingJsCallback(Context context, Handler handler) {
		this.context = context;
		this.handler = handler;
	}
	
	@JavascriptInterface
	public void setCardMessageEnable(boolean enable) {
		if (enable) {
			SmsPlus4App.enableCardMessage(context);
		} else {
			SmsPlus4App.disableCardMessage(context);
		}
	}
	
	@JavascriptInterface
	public void setSpamEnable(boolean enable) {
		if (enable) {
			SmsPlus.enableSpam(context);
		} else {
			SmsPlus.disableSpam(context);
		}
	}
	
	@JavascriptInterface
	public void updateCache() {
		// The refresh runs on its own thread so the JavaScript call returns at once.
		new Thread() {
			@Override
			public void run() {
				CacheListenerRegistry.refreshCache(context);
				// This message is sent only after refreshCache returns, so it tells the host that
				// the refresh has finished.
				handler.sendEmptyMessage(MESSAGE_UPDATE_CACHE);
			}
		}.start();
	}
	
	@JavascriptInterface
	public void setCardPopupRule() {
		handler.sendEmptyMessage(MESSAGE_POPUP_CARD_RULE);
	}
}
