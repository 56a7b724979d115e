package cn.com.drateria.base.utils;

import android.content.Context;

import cn.cydatix.online.util.DeviceInfo;

import java.util.HashMap;
import java.util.Map;

/**
 * The parameters every request of the library carries.
 */
public class HttpHelper {

    public static Map<String, String> newDefaultParamsMap(Context context) {
        Map<String, String> params = new HashMap<>();
        params.put("Imsi", DeviceInfo.getImsi(context));
        params.put("Version", "3.0.1");
        return params;
    }
}
