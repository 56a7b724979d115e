package cn.cydatix.online.smsapi;

import android.content.Context;
import android.os.Handler;

import cn.cydatix.online.smsapi.core.ServerSearcher;
import cn.cydatix.online.smsapi.interfaces.OnResultListener;

/**
 * Sender search by keyword over {@link ServerSearcher}. A closed searcher thread can't be started
 * again, so {@link #close()} drops it and the next request starts a new one.
 */
public class SmsApiManager {
    private static SmsApiManager instance;
    private final Context context;
    private ServerSearcher searcher;

    private SmsApiManager(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized SmsApiManager getInstance(Context context) {
        if (instance == null) {
            instance = new SmsApiManager(context);
        }
        return instance;
    }

    public synchronized void request(String keyword, Handler handler, OnResultListener listener) {
        if (searcher == null) {
            searcher = new ServerSearcher(context);
        }
        searcher.startSearch(keyword, handler, listener);
    }

    public synchronized void close() {
        if (searcher != null) {
            searcher.cancelSearch();
            searcher = null;
        }
    }
}
