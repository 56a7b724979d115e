/*
 * Sends message text to a remote URL-identification service and stores a record when the reply
 * flags the message. check posts the encoded text with the default parameters and Type 1, then
 * reads the JSON Type field. run calls check and passes the result to the callback when one was
 * given. With the shorter constructor, run only performs the check and any recording.
 */
package cn.com.drateria.autoidfy.urlidfy;

import android.content.Context;

import cn.com.drateria.base.store.RecordStore;
import cn.com.drateria.base.utils.HttpHelper;
import cn.com.drateria.base.utils.HttpUtil;
import cn.com.drateria.base.utils.SmsCodec;

import java.util.Map;

import org.json.JSONObject;

class UrlIdentifyTask implements Runnable {

	private String url = "https://203.0.113.10:21111/safeapp/api/urlIdentify";
	private String text;
	private Context context;
	private String sender;
	private UrlIdentifyApi.URLIdenCallback<Boolean> callback;



    public UrlIdentifyTask(Context context, String sender, String text) {
        this.context = context;
        this.sender = sender;
        this.text = text;
    }

	public UrlIdentifyTask(Context context, String sender, String text,
			UrlIdentifyApi.URLIdenCallback<Boolean> callback) {
		this.context = context;
		this.sender = sender;
		this.text = text;
		this.callback = callback;
	}

    public boolean check(){

        Map<String, String> params = HttpHelper.newDefaultParamsMap(context);
        params.put("Sms_txt", SmsCodec.encode(text));
        params.put("Type", "1");
        // Starts as true, so a network, decoding or JSON failure, swallowed below, reports the
        // message as valid.
        boolean isValid = true;
        try {
           byte[] ret =  HttpUtil.post(url, params, context);
            String result = new String(ret);
            JSONObject rootObject = new JSONObject(result);

            // optInt yields 0 when Type is absent, which is handled like any code other than 2.
            int code = rootObject.optInt("Type");
            if (2 == code) {
                // 2-布控是黑
                isValid = false;

                // Saves the URLs found in the text as CSV, with the sender, the current time and a
                // digest of text plus sender. If saving throws, the catch still leaves isValid
                // false.
                RecordStore.getInstance().saveRecord(context,
                        0,
                        3,
                        UrlExtractor.extractUrlsAsCsv(text),
                        sender,
                        System.currentTimeMillis(), SmsCodec.digest(text + sender));
            }
        } catch (Exception e) {
        }
        return isValid;
    }

	@Override
	public void run() {

		boolean isValid = check();
        if(callback != null){
            callback.callback(isValid);
        }
	}

}
