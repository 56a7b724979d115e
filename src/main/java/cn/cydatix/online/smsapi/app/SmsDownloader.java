package cn.cydatix.online.smsapi.app;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;

import org.json.JSONObject;

import cn.cydatix.online.util.HttpUtil2;

/**
 * Fetches the download-dialog JSON from the address in pref "…url_download_dialog" on a worker
 * thread; the callback runs on the main thread with null when there is no address or no reply.
 */
class SmsDownloader {
    interface DownloadCallback {
        void onDownloadComplete(DownloadMessage message);
    }

    private Context context;

    SmsDownloader(Context context) {
        this.context = context.getApplicationContext();
    }

    void download(final DownloadCallback callback) {
        final Handler handler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                DownloadMessage message = null;
                String url = PreferenceManager.getDefaultSharedPreferences(context).getString("cn.cydatix.online.smsapi.url_download_dialog", null);
                try {
                    if (url != null) {
                        JSONObject json = new JSONObject(new String(HttpUtil2.post(url, null, context)));
                        message = new DownloadMessage(json.optString("title"), json.optString("content"),
                                json.optString("appUrl"), json.optString("imageUrl"), json.optString("appMD5"));
                    }
                } catch (Exception e) {
                    message = null;
                }
                final DownloadMessage result = message;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onDownloadComplete(result);
                    }
                });
            }
        }).start();
    }
}
