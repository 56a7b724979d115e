package cn.cydatix.online.smsapi.core;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import cn.cydatix.online.util.ConfigConstants;
import cn.cydatix.online.util.HttpUtil2;
import cn.cydatix.online.util.NetworkUtil;

import org.json.JSONObject;

/**
 * 检查网络状态的工具类
 */
class NetStateChecker {
    
    /**
     * State 0 allows only Wi-Fi, state 1 allows any connected network, and any other value blocks
     * the service.
     */
    static boolean isNetAllowed(Context context, String tag) {
        int netStateType = fetchNetState(context, tag);
        return (netStateType == 0 && NetworkUtil.isWifiConnected(context)) || 
               (netStateType == 1) &&  NetworkUtil.isNetworkAvailable(context);
    }
    
    private static int fetchNetState(Context context, String tag) {
        // Defaults to 1 (any network), so an unreachable or malformed config reply never blocks
        // uploads. Only returnCode "200" replaces it.
        int netStateType = 1;
        try {
            String url = null;
            // Only these two tags have a URL. Any other tag leaves url null.
            if ("CacheService".equals(tag)) {
                url = getUpdateCacheUrl(context);
            } else if ("DaService".equals(tag)) {
                url = getUploadLogUrl(context);
            }
            byte[] data = HttpUtil2.post(url, null, context);
            String jsonStr = new String(data);
            JSONObject json = new JSONObject(jsonStr);
            if ("200".equals(json.getString("returnCode"))) {
                netStateType = json.optInt("data");
            }
        } catch (Exception ex) {
        }
        return netStateType;
    }
    
    /**
     * A URL saved in preferences overrides the built-in default.
     */
    private static String getUpdateCacheUrl(Context context) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        String s = sp.getString("cn.cydatix.online.smsapi.url_allow_update_cache_net_state", null);
        if (s == null) {
            s = new String(ConfigConstants.ALLOW_UPDATE_CACHE_NET_STATE_URL);
        }
        return s;
    }
    
    private static String getUploadLogUrl(Context context) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        String s = sp.getString("cn.cydatix.online.smsapi.url_allow_upload_log_net_state", null);
        if (s == null) {
            s = new String(ConfigConstants.ALLOW_UPLOAD_LOG_NET_STATE_URL);
        }
        return s;
    }
}
