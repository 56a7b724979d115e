/*
 * Fetches recognition data as JSON text from a configurable URL, reading ResultCache first and
 * posting with no parameters on a miss. The URL itself is the cache key, and a reply whose
 * returnCode is "200" is written back. Any failure yields a fixed 500 JSON string.
 */
package cn.cydatix.online.smsapi.core;

import android.content.Context;
import android.preference.PreferenceManager;

import cn.cydatix.online.util.ConfigConstants;
import cn.cydatix.online.util.HttpUtil2;

import org.json.JSONObject;

public class RecognizeClient {

    public static String fetchRecognizeResult(Context context){
        String jsonResult;
        try{
            String regex = getRecognizeRegex(context);

            ResultCache cache = ResultCache.getInstance(context);

            // find from cache first
            jsonResult = cache.getResult(regex);
            // not cached yet, fetch from network
            if(jsonResult == null){
                byte[] bytes = HttpUtil2.post(regex, null ,context);
                jsonResult = new String(bytes);
            }
            // Parsing runs on cached and fetched text alike, so a cached "200" reply is saved
            // again, which ResultCache turns into an update of the stored row.
            JSONObject resultObj = new JSONObject(jsonResult);
            // cache the result
            if("200".equals(resultObj.getString("returnCode"))){
                cache.saveResult(regex, resultObj.toString());
            }
        } catch (Exception e){
            // Fallback for any exception, e.g. a failed post, non-JSON text or a missing
            // returnCode.
            jsonResult = "{'returnCode':'500', 'returnMessage':'服务异常'}";
        }
        return jsonResult;
    }

    /**
     * A value in default SharedPreferences under this key overrides
     * ConfigConstants.RECOGNIZE_REGEX_DEFAULT, and it is used as the request URL.
     */
    private static String getRecognizeRegex(Context context){
        String url = PreferenceManager.getDefaultSharedPreferences(context).getString("cn.cydatix.online.smsapi.url_auto_recognize_regex", null);
        if(url == null){ url = new String(ConfigConstants.RECOGNIZE_REGEX_DEFAULT); }
        return url;
    }

}
