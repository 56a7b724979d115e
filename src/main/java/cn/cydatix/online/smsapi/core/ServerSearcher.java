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
import cn.cydatix.online.util.HttpUtil2;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class ServerSearcher extends HandlerThread {

    private Context   context;
    
    private volatile Handler   handler;
    
    public ServerSearcher(Context context) {
        super("ServerSearcher");
        this.context = context;
    }

    private String getSearchUrl(Context context) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        String s = sp.getString("cn.cydatix.online.smsapi.url_server_searcher", null);
        if (s == null) {
            s = new String(ConfigConstants.SERVER_SEARCHER_URL);
        }
        return s;
    }
    
    /**
     * Runs on the worker thread. The listener is always called exactly once, on responseHandler's
     * thread, with the cached reply, the fresh reply or a fixed Returncode 500 JSON.
     */
    private void doSearch(final String fuzzy, Handler responseHandler, final OnResultListener listener) { // 在后台搜索
        String jsonStr = null;
        Map<String, String> params = new HashMap<String, String>();
        params.put("fuzzy", fuzzy);
        try {
            // This URL is only the cache key, and the query string keeps each fuzzy value
            // separate. The real request sends fuzzy as a parameter to the base URL.
            String url = getSearchUrl(context) + "?fuzzy=" + fuzzy;
            ResultCache resultCache = ResultCache.getInstance(context);
            jsonStr = resultCache.getResult(url); // 取得缓存的结果，如果缓存结果有效则不通过网络得到结果
            if (jsonStr == null) {
                byte[] data = HttpUtil2.post(getSearchUrl(context), params, context);
                jsonStr = new String(data);
                JSONObject json = new JSONObject(jsonStr);
                // Only replies with Returncode "200" are cached, so errors are retried next time.
                if ("200".equals(json.getString("Returncode"))) {
                    resultCache.saveResult(url, json.toString()); // 请求成功的情况下把结果保存到缓存
                }
            }
        } catch (Exception e) {
            jsonStr = "{'Returncode':'500', 'Returnmessage':'服务异常'}";
        } finally {
            final String resultJson = jsonStr;
            // 搜索完成通过responseHandler返回结果
            responseHandler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onResult(resultJson);
                }
            });
            Log.d("ServerSearcher", "search completed");
        }
    }
    
    /**
     * Drops queued searches. A search already running still finishes and calls its listener.
     */
    public void cancelSearch() { // 取消搜索并结束线程
        if (handler != null) {
            handler.removeMessages(7);
        }
        quit();
        Log.d("ServerSearcher", "clear thread");
    }
    
    public void startSearch(String fuzzy, Handler responseHandler, OnResultListener listener) {
        if (isAlive() == false) {
            start();
            getLooper();
        }
        // getLooper returns before onLooperPrepared assigns handler, so this waits in 200 ms steps
        // until the message can be sent.
        while (handler == null) {
            try {
                sleep(200);
            } catch (InterruptedException e) {
            }
        }
        // handleMessage casts obj to HashMap and reads these three keys. Both sides must stay in
        // sync.
        Map<String, Object> messageData = new HashMap<String, Object>();
        messageData.put("fuzzy", fuzzy);
        messageData.put("responseHandler", responseHandler);
        messageData.put("listener", listener);
        handler.obtainMessage(7, messageData).sendToTarget();
        Log.d("ServerSearcher", "start search");
    }

    @Override
    protected void onLooperPrepared() {
        super.onLooperPrepared();
        handler = new Handler() {

            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                case 7:
                    HashMap<String, Object> messageData = (HashMap<String, Object>) msg.obj;
                    String fuzzy = (String)messageData.get("fuzzy");
                    Handler responseHandler = (Handler)messageData.get("responseHandler");
                    OnResultListener listener = (OnResultListener)messageData.get("listener");
                    doSearch(fuzzy, responseHandler, listener);
                    break;
                default:
                    break;
                }
            }
            
        };
    }
    
}
