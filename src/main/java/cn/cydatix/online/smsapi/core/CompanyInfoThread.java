/*
 * Fetches company information for an app id from a configurable URL, checks ResultCache first, and
 * runs that fetch on its own looper thread. After start(), onLooperPrepared creates a Handler
 * bound to this thread. A message with what 1, carrying an Object[] of context, app id, reply
 * Handler and OnResultListener, makes it fetch and then post the listener call onto the reply
 * Handler's thread. fetchCompanyInfo can also be called directly and never throws, returning a
 * fallback JSON string on failure.
 */
package cn.cydatix.online.smsapi.core;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.preference.PreferenceManager;

import cn.cydatix.online.smsapi.interfaces.OnResultListener;
import cn.cydatix.online.util.ConfigConstants;
import cn.cydatix.online.util.HttpUtil2;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class CompanyInfoThread extends HandlerThread {

    /**
     * Null until the looper is prepared, since it is assigned only in onLooperPrepared.
     */
    private Handler handler;

    protected CompanyInfoThread(){
        super("CompanyInfoThread");
    }

    /**
     * A URL saved in default SharedPreferences under this key overrides
     * ConfigConstants.COMPANY_INFO_URL_DEFAULT.
     */
    private static String getCompanyInfoUrl(Context context){
        String url = PreferenceManager.getDefaultSharedPreferences(context).getString(
                "cn.cydatix.online.smsapi.url_company_info", null);
        if(url == null){ url = new String(ConfigConstants.COMPANY_INFO_URL_DEFAULT); }
        return url;
    }

    public static String fetchCompanyInfo(Context context, long appId){
        String retString;
        try {
            ResultCache cache = ResultCache.getInstance(context);

            // find from cache first
            String url = getCompanyInfoUrl(context) + "?Id=" + appId;

            // The cache key is the base URL plus "?Id=" and the id, e.g. id 42 gives
            // "<base>?Id=42", while the request posts Id as a form parameter to the bare base URL.
            retString = cache.getResult(url);

            if(retString == null){
                Map<String, String> params = new HashMap<>();
                params.put("Id", appId+"");
                byte[] bytes = HttpUtil2.post(getCompanyInfoUrl(context), params ,context);
                retString = new String(bytes);
                // Parsing happens before caching, so a non-JSON body or a missing "Returncode"
                // throws into the fallback; only Returncode "200" is stored, so error replies are
                // fetched again next time.
                JSONObject resultObj = new JSONObject(retString);
                // cache the result
                if("200".equals(resultObj.getString("Returncode"))){
                    cache.saveResult(url, resultObj.toString());
                }
            }
        } catch (Exception e){
            // Fallback reply for any exception, including a failed post.
            retString = "{'Returncode':'500', 'Returnmessage':'服务异常'}";
        }

        return retString;
    }

    @Override
    protected void onLooperPrepared() {
        super.onLooperPrepared();
        // Created here and not in the constructor so that the no-argument Handler attaches to this
        // thread's looper, which exists only once onLooperPrepared runs.
        handler = new Handler(){
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                if(msg.what == 1){
                    // The payload order is fixed: index 0 a Context, 1 a Long id, 2 the reply
                    // Handler, 3 the listener; any other shape fails with a ClassCastException on
                    // this thread.
                    Object[] args = (Object[]) msg.obj;
                    final Context context = (Context) args[0];
                    final long appId = (long) args[1];
                    Handler replyHandler = (Handler)args[2];
                    final OnResultListener listener = (OnResultListener) args[3];
                    // The fetch runs on this background thread, and only the listener call moves
                    // to the reply Handler's thread.
                    final String result = fetchCompanyInfo(context, appId);
                    Runnable r = new Runnable() {
                        @Override
                        public void run() {
                            listener.onResult(result);
                        }
                    };
                    replyHandler.post(r);
                }
            }
        };
    }
}
