/*
 * Loads card data for single SMS messages, the message list of a port's thread and port details on
 * a background thread pool, then delivers each result to a callback on the main thread. One
 * process-wide instance, created on the first getInstance call, holds the application context
 * weakly along with an LRU cache of up to 100 card results keyed by message. Only card data is
 * cached: loadCardData answers from the cache before queuing work, and refresh re-queries every
 * cached message. If the executor has been shut down, the load calls return without ever invoking
 * their callback.
 */
package cn.cydatix.online.smsapi.app;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.util.LruCache;

import cn.cydatix.online.smsapi.CacheListenerRegistry;
import cn.cydatix.online.smsapi.DatabaseProvider;
import cn.cydatix.online.smsapi.NCardViewHelper;
import cn.cydatix.online.smsapi.TerminalApi;
import cn.cydatix.online.smsapi.core.Priority;
import cn.cydatix.online.smsapi.entity.SmsCardData;
import cn.cydatix.online.smsapi.entity.SmsPortData;
import cn.melvera.xin.util.SmsUtils;
import cn.melvera.xin.util.SmsUtils.SmsMessage;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 卡片数据仓库
 *
 * 加载卡片数据、端口数据、端口消息列表, 内置 LruCache 缓存
 */
class CardDataRepository implements DatabaseProvider {

    private WeakReference<Context> contextRef;
    private ExecutorService executor;
    private LruCache<SmsMessage, SmsCardData> cardCache;
    private Handler mainHandler;

    private static volatile CardDataRepository instance;

    static CardDataRepository getInstance(Context context) {
        // With double-checked locking, the volatile field lets the first check skip the lock once
        // the instance is set, and the second check inside the lock stops two threads from both
        // constructing it. A context passed after the first call is ignored.
        if (instance == null) {
            synchronized (CardDataRepository.class) {
                if (instance == null) {
                    instance = new CardDataRepository(context);
                }
            }
        }
        return instance;
    }

    private CardDataRepository(Context context) {
        // Only the application context is kept, so an Activity passed in is never retained.
        this.contextRef = new WeakReference<>(context.getApplicationContext());
        this.executor = Executors.newCachedThreadPool();
        this.cardCache = new LruCache<>(100);
        this.mainHandler = new Handler(Looper.getMainLooper());
        // 注册到缓存监听注册表
        CacheListenerRegistry.register(this);
    }

    /**
     * 查询卡片数据
     */
    private SmsCardData queryCardData(SmsMessage message) {
        // The message date is parsed with Long.parseLong. A non-numeric date throws
        // NumberFormatException, which in CardLoadTask ends the task before any callback is
        // posted.
        return NCardViewHelper.getInstance(contextRef.get()).getCardData(
                contextRef.get(), message.getId(), message.getAddress(), message.getBody(),
                Long.parseLong(message.getDate()));
    }

    private boolean isRunning() {
        return executor != null && !executor.isShutdown();
    }

    // ── 加载卡片数据 ──

    interface Callback<T> {
        void onResult(T result);
    }

    void loadCardData(SmsMessage message, Callback<SmsCardData> callback) {
        // 先查缓存
        SmsCardData cached = cardCache != null ? cardCache.get(message) : null;
        // A cache hit calls back at once on the caller's thread, while a miss calls back later on
        // the main thread.
        if (cached != null) {
            callback.onResult(cached);
            return;
        }
        if (!isRunning()) {
            return;
        }
        executor.execute(new CardLoadTask(message, callback));
    }

    void loadCardList(String port, Callback<List<SmsMessage>> callback) {
        if (!isRunning()) {
            return;
        }
        executor.execute(new CardListLoadTask(port, callback));
    }

    void loadPortData(String port, Callback<SmsPortData> callback) {
        if (!isRunning()) {
            return;
        }
        executor.execute(new PortLoadTask(port, callback));
    }

    @Override
    public Priority getPriority() {
        return Priority.DEFAULT;
    }

    @Override
    public void refresh(Context context) {
        // Every cached message is queried again and its entry overwritten, or removed when the
        // query returns null. The snapshot keeps
        // these puts from disturbing the loop.
        for (SmsMessage message : cardCache.snapshot().keySet()) {
            final SmsCardData data = queryCardData(message);
            if (data != null) {
                cardCache.put(message, data);
            } else {
                cardCache.remove(message);
            }
        }
    }

    // ── 卡片加载异步 ──

    private class CardLoadTask implements Runnable {

        SmsMessage message;
        Callback<SmsCardData> callback;

        CardLoadTask(SmsMessage message, Callback<SmsCardData> callback) {
            this.message = message;
            this.callback = callback;
        }

        @Override
        public void run() {
            // The callback is posted even when data is null, so callers get null for messages with
            // no card. Only non-null results are cached, so such a message is queried again on the
            // next load.
            SmsCardData data = queryCardData(message);

            if (callback != null) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onResult(data);
                    }
                });
            }
            if (data != null) {
                cardCache.put(message, data);
            }
        }
    }

    // ── 卡片列表加载异步 ──

    private class CardListLoadTask implements Runnable {

        String port;
        Callback<List<SmsMessage>> callback;

        CardListLoadTask(String port, Callback<List<SmsMessage>> callback) {
            this.port = port;
            this.callback = callback;
        }

        @Override
        public void run() {
            // The port address is first resolved to its SMS thread id, and that thread's messages
            // are handed to the callback as returned, including a null list.
            long threadId = SmsUtils.getThreadIdByAddress(contextRef.get(), port);
            final List<SmsMessage> messages = SmsUtils.getAllThreadMessages(contextRef.get(), (int) threadId);

            if (callback != null) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onResult(messages);
                    }
                });
            }
        }
    }

    // ── 端口详情加载异步 ──

    private class PortLoadTask implements Runnable {

        String port;
        Callback<SmsPortData> callback;

        PortLoadTask(String port, Callback<SmsPortData> callback) {
            this.port = port;
            this.callback = callback;
        }

        @Override
        public void run() {
            final SmsPortData portData = TerminalApi.getPortDataManager(contextRef.get()).getPortInfo(contextRef.get(), port);

            // Port data is not cached here. The callback is skipped when the lookup returns null
            // or reports no data, so a caller may never hear back for that port.
            if (portData != null && portData.isHasData() && callback != null) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onResult(portData);
                    }
                });
            }
        }
    }
}
