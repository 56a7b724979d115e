/*
 * Queries a remote service for information about SMS sender ports and caches the raw JSON replies
 * in ResultCache under a URL-shaped key. queryServer serves one port from the cache or from a
 * POST. fetchPorts fills the cache for many ports in batches, writing records under the same key
 * format that queryServer reads with Qrytype "all". As a HandlerThread, it runs queryServer on
 * this thread for requests with what 1 and delivers the string to an OnResultListener through the
 * caller's Handler.
 */
package cn.cydatix.online.smsapi.core;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.Log;

import cn.cydatix.online.smsapi.interfaces.OnResultListener;
import cn.cydatix.online.util.ConfigConstants;
import cn.cydatix.online.util.DeviceInfo;
import cn.cydatix.online.util.ExceptionUtil;
import cn.cydatix.online.util.HttpUtil2;
import cn.cydatix.online.util.StringUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class SmsServerFetcher extends HandlerThread {

    /**
     * A stored preference URL overrides the ConfigConstants default.
     */
    protected static String getServerUrl(Context context)
    {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        String url = sp.getString("cn.cydatix.online.smsapi.url_sms_server",null);
        if (url == null) {
            url = new String(ConfigConstants.DEFAULT_SMS_SERVER_URL);
        }
        return url;
    }

    /**
     * Always returns a JSON string: a fixed 404 reply for an invalid port, a fixed 500 reply on
     * any exception, and otherwise the cached or fetched text, returned even when its Returncode
     * is not 200.
     */
    public static String queryServer(Context context, String port, String type)
    {
        String result = null;
        try {
            port = port.replace("-", "").replace(" ","");
            if (StringUtil.isInvalidPort(port)) {
                return "{'Returncode':'404', 'Returnmessage':'无相关信息'}";
            }

            Map<String, String> requestParams = new HashMap<String, String>();
            requestParams.put("Sourport", port);
            requestParams.put("Qrytype", type);

            // The key mirrors a GET URL built from the service URL, port, type and, when
            // available, the ICCID, so different SIM cards get separate cache entries; the ICCID
            // is not posted.
            StringBuilder sb = new StringBuilder();
            sb.append(getServerUrl(context))
                    .append("?Sourport=")
                    .append(port)
                    .append("&Qrytype=")
                    .append(type);

            String iccid = DeviceInfo.getIccid(context);
            if (iccid!=null && iccid.length()>0) {
                sb.append("&Iccid=").append(iccid);
            }
            String actionUrl = sb.toString();

            ResultCache resultCache = ResultCache.getInstance(context);
            result = resultCache.getResult(actionUrl);

            // Only a cache miss triggers the POST; a cached hit is saved again below after being
            // parsed again.
            if (result==null) {
                byte[] byteContent = HttpUtil2.post(getServerUrl(context), requestParams, context);
                result = new String(byteContent);
            }

            JSONObject jsonResult = new JSONObject(result);
            String code = jsonResult.getString("Returncode");
            if ("200".equals(code)) {
                // Only 200 replies are stored, and they are stored in the form JSONObject
                // serializes them to.
                resultCache.saveResult(actionUrl, jsonResult.toString());
            }
        } catch (Exception e) {
            result = "{'Returncode':'500', 'Returnmessage':'服务异常'}";
        }
        return result;
    }

    /**
     * Null until onLooperPrepared runs on this thread.
     */
    protected Handler handler;
    private Context appContext;

    protected SmsServerFetcher(Context context){
        super(TAG);
        // TAG is a static field, so it is already set when this constructor runs even though it is
        // declared later.
        appContext = context.getApplicationContext();
    }

    @Override
    protected void onLooperPrepared() {
        super.onLooperPrepared();

        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);

                if (msg.what==1) {
                    // A what-1 message carries Object[]{port, type, callback Handler,
                    // OnResultListener}; the listener runs on the callback Handler's thread.
                    Object params[] = (Object[]) msg.obj;
                    String port = (String)params[0];
                    String type = (String)params[1];
                    Handler callbackHandler = (Handler)params[2];
                    final OnResultListener listener = (OnResultListener)params[3];

                    final String result = queryServer(appContext, port, type);
                    Runnable callbackRunable = new Runnable(){
                        @Override
                        public void run() {
                            listener.onResult(result);
                        }
                    };
                    callbackHandler.post(callbackRunable);
                }
            }
        };
    }

    private static String TAG = "SmsServerFetcher";
    /**
     * Joins ports with '_': [a, b, c] gives "a_b_c", an empty list gives "" and null gives null.
     * The flag marks that a port has already been written.
     */
    private static String joinPorts(List<String> ports) {
        if (ports == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        boolean first = false;
        for(String port : ports) {
            if (!first) {
                first = true;
            } else {
                sb.append("_");
            }
            sb.append(port);
        }
        return sb.toString();
    }
    /**
     * Returns true only if every batch's request and parsing succeeded; a failing batch is logged
     * and the next batch is still tried.
     */
    protected static boolean fetchPorts(Context context, List<String> ports)
    {
        boolean error = false;
        ResultCache resultCache = ResultCache.getInstance(context);
        int size = ports.size();
        // Ports go in batches of up to 100: 250 ports make requests for [0,100), [100,200) and
        // [200,250).
        for (int i=0;i<size;i=i+100) {
            int e = i + 100;
            if (e>size) {
                e = size;
            }
            List<String> copy = ports.subList(i, e);
            String ps = joinPorts(copy);

            Map<String, String> requestParams = new HashMap<String, String>();
            requestParams.put("Sourport", ps);
            requestParams.put("Qrytype", "all");

            try {
                byte[] byteContent = HttpUtil2.post(getServerUrl(context),requestParams,context);
                String sJson = new String(byteContent);
                JSONObject result = new JSONObject(sJson);
                String code = result.optString("Returncode");
                if("200".equals(code)) {
                    // A multi-port reply lists one object per port under "ports". Each gets a
                    // success Returncode and message added, so its cached record reads like a
                    // single-port reply.
                    if (copy.size()>1) {
                        // several ports: one record per port
                        JSONArray array = result.getJSONArray("ports");
                        for (int k=0;k<array.length();k++) {
                            JSONObject portResult = array.getJSONObject(k);

                            portResult.put("Returncode", "200");
                            portResult.put("Returnmessage", "接口调用成功");
                            String port = portResult.getString("port");
                            String sRet = portResult.toString();

                            // Built the same way as the key in queryServer with Qrytype "all", so
                            // a later queryServer for that port finds this record.
                            StringBuilder sb = new StringBuilder();
                            sb.append(getServerUrl(context))
                                    .append("?Sourport=")
                                    .append(port)
                                    .append("&Qrytype=")
                                    .append("all");
                            String iccid = DeviceInfo.getIccid(context);
                            if (iccid!=null && iccid.length()>0) {
                                sb.append("&Iccid=").append(iccid);
                            }
                            String actionUrl = sb.toString();

                            resultCache.saveResult(actionUrl, sRet);
                        }
                    } else {
                        // single port: the whole response is its record
                        String sRet = result.toString();
                        StringBuilder sb = new StringBuilder();
                        sb.append(getServerUrl(context))
                                .append("?Sourport=")
                                .append(ps)
                                .append("&Qrytype=")
                                .append("all");
                        String iccid = DeviceInfo.getIccid(context);
                        if (iccid!=null && iccid.length()>0) {
                            sb.append("&Iccid=").append(iccid);
                        }
                        String actionUrl = sb.toString();
                        // A single-port batch saves the whole reply under the joined string, which
                        // is just that port.
                        resultCache.saveResult(actionUrl, sRet);
                    }
                }
            } catch (Exception e1){
                Log.e(TAG, ExceptionUtil.getStackTrace(e1));
                error = true;
            }
        }

        return !error;
    }
}
