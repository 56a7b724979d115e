/*
 * Sends the two HTTP form posts behind SMS checks. The support check is keyed by a destination
 * number, and the authenticity check by a bill id plus Md5Util.digest of a round-up string. The
 * static helpers run on the caller's thread and return the body as a String, or null on any
 * failure. Their URLs are read from default SharedPreferences, with ConfigConstants values when
 * unset. Once started, this HandlerThread can also run either request for messages 0 and 1 and
 * post the result to a Handler the sender supplies.
 */
package cn.cydatix.online.smsapi.cache;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.preference.PreferenceManager;

import cn.cydatix.online.smsapi.interfaces.OnResultListener;
import cn.cydatix.online.util.ConfigConstants;
import cn.cydatix.online.util.HttpUtil2;
import cn.cydatix.online.util.Md5Util;

import java.util.HashMap;
import java.util.Map;

public class SmsRequestThread extends HandlerThread{
	/**
	 * Used by the handler's requests for the whole life of the thread.
	 */
	private Context context;
	/**
	 * This stays null until the thread has started and onLooperPrepared has run, so nothing can be
	 * sent to it before then.
	 */
	protected Handler handler;

	protected SmsRequestThread(Context context) {
		super("SmsRequestThread");
		this.context = context;
	}

	public static String requestSupportCheck(Context context,String DestNum) {
        String response = null;
        try {
            // Dashes and spaces are removed, so "12-34 5" is sent as "12345". A null number
            // throws, and the catch returns null.
            DestNum = DestNum.replace("-","").replace(" ","");
            Map<String,String> map = new HashMap<String,String>();
            map.put("DestNum",DestNum);
            byte[] data = HttpUtil2.post(getSupportUrl(context),map,context);
            // The body is decoded with the platform default charset.
            response = new String(data);
        } catch (Exception e) {
        }
        return response;
    }

    private static String getSupportUrl(Context context){
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        // A stored URL overrides the built-in default; when the key is absent the ConfigConstants
        // value is used.
        String realUrl = preferences.getString("cn.cydatix.online.smsapi.url_support_real", null);
        return realUrl==null? new String(ConfigConstants.DEFAULT_URL_SUPPORT):realUrl;
    }

	public static String requestTrueCheck(Context context,String Billid,String smsRoundCnt) {
		String response = null;
		try {
            Billid = Billid.replace("-","").replace(" ","");
			Map<String,String> map = new HashMap<String,String>();
            map.put("Billid",Billid);
			// The round-up text is sent only as this digest, under the form key Smsroundup.
			String mds = Md5Util.digest(smsRoundCnt);
            map.put("Smsroundup",mds);
            byte[] data = HttpUtil2.post(getCheckSmsUrl(context),map,context);
			response = new String(data);
		} catch (Exception e) {
		}
		return response;
	}

    private static String getCheckSmsUrl(Context context){
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        String realUrl = preferences.getString("cn.cydatix.online.smsapi.url_check_sms_real", null);
        return realUrl==null? new String(ConfigConstants.DEFAULT_URL_CHECK_SMS):realUrl;
    }

    @Override
    protected void onLooperPrepared() {
        super.onLooperPrepared();
        // This runs on the new thread, so the no-argument Handler binds to this thread's looper
        // and handleMessage runs here.
        handler = new Handler(){
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 0:
                        // Message 0 expects Object[]{bill id, round-up text, callback Handler,
                        // OnResultListener}. Any other layout throws on this thread.
                        Object[] params = (Object[]) msg.obj;
                        final String Billid = (String) params[0];
                        final String smsroundup = (String) params[1];
                        final Handler callbackHandler = (Handler) params[2];
                        final OnResultListener listener = (OnResultListener) params[3];
                        final String result = requestTrueCheck(context,Billid,smsroundup);
                        // Without a callback Handler the result is dropped. Otherwise the listener
                        // runs on that Handler's thread, and may receive null.
                        if(callbackHandler!=null) callbackHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                listener.onResult(result);
                            }
                        });
                        break;
                    case 1:
                        // Message 1 expects Object[]{destination number, callback Handler,
                        // OnResultListener}. Other what values are ignored.
                        params = (Object[]) msg.obj;
                        final String DestNum = (String) params[0];
                        final Handler callbackHandler1 = (Handler) params[1];
                        final OnResultListener listener1 = (OnResultListener) params[2];
                        final String result1 = requestSupportCheck(context,DestNum);
                        if(callbackHandler1!=null) callbackHandler1.post(new Runnable() {
                            @Override
                            public void run() {
                                listener1.onResult(result1);
                            }
                        });
                        break;
                }
            }
        };
    }
}
