/*
 * Handles SMS identification requests: a blocking authenticity check and a background variant, a
 * destination support check, a prefix whitelist and reads of stored records. The network calls go
 * through SmsRequestThread's static helpers, and replies are parsed as JSON with Returncode 200
 * meaning success. The record reads delegate to IdentifyDbHelper. selectIdentifyInfo can also
 * consult the recovery table first.
 */
package cn.cydatix.online.smsapi.cache;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import cn.cydatix.online.smsapi.entity.IdentifyInfo;
import cn.cydatix.online.smsapi.entity.SmsIdentifyResult;
import cn.cydatix.online.smsapi.interfaces.SmsIdentifyManager;
import cn.cydatix.online.util.Md5Util;

import java.util.List;

import org.json.JSONObject;

public class SmsIdentifyManagerImpl implements SmsIdentifyManager{
	private final String prefFileName = "pref_safe_model_files";

	private static final String[] whiteList = new String[]{};


	@Override
	public SmsIdentifyResult smsTrueCheck(final Context context,final String Billid, final String smsRoundCnt) {
        // This blocks until the HTTP request ends; smsTrueCheckAsync wraps this same call on a new
        // thread.
        String response = SmsRequestThread.requestTrueCheck(context,Billid,smsRoundCnt);
        SmsIdentifyResult result=null;
        // A null response gives a null result. Any other response gives a real-type result: bad
        // JSON leaves result and tip unset, and a non-200 code leaves result unset but still sets
        // the tip.
        if (response!=null) {
	        try{
	        	result = new SmsIdentifyResult();
	        	result.setType(SmsIdentifyResult.IDENTIFY_TYPE_REAL);
	        	JSONObject json = new JSONObject(response);
	        	if(200==json.optInt("Returncode")) result.setResult(1);
	        	// Authenticity replies use the key "Tip", while human check replies use "Tips".
	        	result.setTip(json.optString("Tip"));
	        } catch (Exception e) {
	        }
        }
        return result;
	}

	@Override
	public void smsTrueCheckAsync(final Context context,final String Billid, final String smsRoundCnt, final ResultListener<SmsIdentifyResult> listener) {
		// Each call starts its own thread. The result is posted to the main looper, so the
		// listener always runs on the main thread.
		new Thread(){
			@Override
			public void run() {
				final SmsIdentifyResult result = smsTrueCheck(context,Billid,smsRoundCnt);
				final Handler handler = new Handler(Looper.getMainLooper());
				handler.post(new Runnable() {
					@Override
					public void run() {
						// null here means the request produced no response at all, not that the
						// message failed the check.
						if (null!=result) listener.loadSuccess(result);
						else listener.loadFail();
					}
				});
			}
		}.start();
	}

	@Override
	public boolean getSupportState(Context context,String DestNum) {
        String response = SmsRequestThread.requestSupportCheck(context,DestNum);
        try{
            if (response!=null) {
                JSONObject json = new JSONObject(response);
                // This is true only for a 200 code; a null response, unparsable JSON or any other
                // code gives false.
                if (200 == json.optInt("Returncode")) {
                    return true;
                }
            }
        }catch (Exception e){
        }
		return false;
	}

	@Override
	public boolean isWhite(String smsContent) {
		String[] whites = whiteList;
		// Each entry is tested as a prefix of the content; with the current empty list the loop
		// never runs and the result is false.
		for (String white:whites) {
			if(smsContent.startsWith(white)) return true;
		}
		return false;
	}

	@Override
	public List<IdentifyInfo> selectAllIdentifyInfo(Context context) {
		return IdentifyDbHelper.getInstance(context).queryAll();
	}

	/**
	 * Takes either JSON with "type" and "content" or a bare message id. Unparsable input or
	 * missing content uses the whole string, with type -1. For type 1 a miss in the recovery table
	 * returns null; only an exception falls back to the message-id lookup, keyed by the hashed
	 * content as the records are saved.
	 */
	@Override
	public IdentifyInfo selectIdentifyInfo(Context context, String indentifyIId) {
		String content;
		int type;
		try {
			JSONObject object = new JSONObject(indentifyIId);
			type = object.optInt("type", -1);
			content = object.getString("content");
		} catch (Exception e) {
			content = indentifyIId;
			type = -1;
		}
		if (type == 1) {
			try {
				return IdentifyDbHelper.getInstance(context).findRecoveredInfo(content);
			} catch (Exception e) {
			}
		}
		return IdentifyDbHelper.getInstance(context).queryByMessageId(Md5Util.toMessageId(content));
	}

	@Override
	public List<IdentifyInfo> selectIdentifyInfosByResult(Context context,int result) {
		return IdentifyDbHelper.getInstance(context).queryByResult(result);
	}

}
