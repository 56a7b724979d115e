package cn.melvera.xin;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.util.LruCache;

import cn.cydatix.online.smsapi.TerminalApi;
import cn.cydatix.online.smsapi.entity.SmsPortData;
import cn.melvera.xin.database.SmsDatabase;
import cn.melvera.xin.util.SmsUtils;
import cn.melvera.xin.util.TextMatcher;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The app's twin of the SDK's app.PortDataRepository, over cn.melvera.xin.util.SmsUtils: the
 * threads of non-mobile senders (the SMS provider plus the app's own push and notice messages in
 * SmsDatabase), newest first, and each port's data through a LruCache. Callbacks run on the main
 * thread.
 */
public class SmsDataRepository {

    public interface ResultCallback<T> {
        void onResult(T result);
    }

    private static SmsDataRepository instance;
    private final Context context;
    private final ExecutorService executor = Executors.newFixedThreadPool(4);
    private final LruCache<String, SmsPortData> portCache = new LruCache<>(300);
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private List<SmsUtils.SmsThread> threads;

    public static synchronized SmsDataRepository getInstance(Context context) {
        if (instance == null) {
            instance = new SmsDataRepository(context);
        }
        return instance;
    }

    private SmsDataRepository(Context context) {
        this.context = context.getApplicationContext();
    }

    /** With sms null, loads every thread; otherwise moves (or adds) that message's thread to the top. */
    public void loadCardData(final ResultCallback<List<SmsUtils.SmsThread>> callback, final SmsUtils.SmsMessage sms) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                final List<SmsUtils.SmsThread> result;
                synchronized (SmsDataRepository.this) {
                    if (sms == null || threads == null) {
                        threads = loadThreads();
                    } else {
                        insertSorted(new SmsUtils.SmsThread(sms.getThreadId(), sms.getAddress(), null, sms.getBody(), sms.getDate()));
                    }
                    result = new ArrayList<>(threads);
                }
                post(callback, result);
            }
        });
    }

    /** Calls back only when the port has data; a cached port calls back at once. */
    public void getPortData(final String port, final ResultCallback<SmsPortData> callback) {
        SmsPortData cached = portCache.get(port);
        if (cached != null) {
            if (cached.isHasData()) {
                callback.onResult(cached);
            }
            return;
        }
        executor.execute(new Runnable() {
            @Override
            public void run() {
                SmsPortData data = TerminalApi.getPortDataManager(context).getPortInfo(context, port);
                portCache.put(port, data == null ? new SmsPortData() : data);
                if (data != null && data.isHasData()) {
                    post(callback, data);
                }
            }
        });
    }

    private List<SmsUtils.SmsThread> loadThreads() {
        List<SmsUtils.SmsThread> list = new ArrayList<>();
        List<SmsUtils.SmsThread> all = SmsUtils.getConversationsFiltered(context, true);
        if (all != null) {
            for (SmsUtils.SmsThread thread : all) {
                if (!TextMatcher.isMobileNumber(thread.getAddress())) {
                    list.add(thread);
                }
            }
        }
        for (int category : new int[] {100006, 100007}) {
            List<SmsUtils.SmsThread> own = SmsDatabase.getInstance(context).getByCategory(category);
            if (own != null) {
                list.addAll(own);
            }
        }
        Collections.sort(list, new Comparator<SmsUtils.SmsThread>() {
            @Override
            public int compare(SmsUtils.SmsThread a, SmsUtils.SmsThread b) {
                return Long.compare(parse(b.getDate()), parse(a.getDate()));
            }
        });
        return list;
    }

    private static long parse(String date) {
        try {
            return Long.parseLong(date);
        } catch (Exception e) {
            return 0;
        }
    }

    private void insertSorted(SmsUtils.SmsThread thread) {
        for (int i = 0; i < threads.size(); i++) {
            if (thread.getAddress().equals(threads.get(i).getAddress())) {
                threads.remove(i);
                break;
            }
        }
        threads.add(0, thread);
    }

    private <T> void post(final ResultCallback<T> callback, final T result) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                callback.onResult(result);
            }
        });
    }
}
