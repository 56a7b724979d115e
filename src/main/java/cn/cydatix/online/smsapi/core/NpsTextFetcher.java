package cn.cydatix.online.smsapi.core;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.HandlerThread;
import android.preference.PreferenceManager;

import cn.cydatix.online.util.ConfigConstants;
import cn.cydatix.online.util.HttpUtil2;

import org.json.JSONObject;

public class NpsTextFetcher extends HandlerThread {

    /**
     * Serves the cached reply when present. Otherwise it fetches, and caches only when Returncode
     * is "200". A cached hit is saved again too. On any failure it returns a fixed Returncode 500
     * JSON and never returns null.
     */
    public static String fetchNpsText(Context context) {
        String jsonStr = null;
        try {
            ResultCache resultCache = ResultCache.getInstance(context);
            String url = getNpsTextUrl(context);
            jsonStr = resultCache.getResult(url);
            if (jsonStr == null) {
                byte[] data = HttpUtil2.post(url, null, context);
                jsonStr = new String(data);
            }
            JSONObject json = new JSONObject(jsonStr);
            if ("200".equals(json.getString("Returncode"))) {
                resultCache.saveResult(url, json.toString());
            }
        } catch (Exception ex) {
            jsonStr = "{'Returncode':'500', 'Returnmessage':'服务异常'}";
        }
        return jsonStr;
    }
    protected NpsTextFetcher() {
        super("NpsTextFetcher");
    }
    
    protected static String getNpsTextUrl(Context context) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        String s = sp.getString("cn.cydatix.online.smsapi.url_nps_text_address", null);
        if (s == null) {
            s = new String(ConfigConstants.NPS_TEXT_URL);
        }
        return s;
    }

}
