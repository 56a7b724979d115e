/*
 * Runs SMS-related lookups on a shared pool of four background threads and delivers their results
 * on the main thread through Callback. A single process-wide instance is created lazily by
 * getInstance and keeps only a weak reference to the application context. Card lookups go through
 * an LRU cache keyed by the SmsMessage, so fetchCardData can answer synchronously on a hit. Thread
 * message lists and port info are fetched fresh on each call. When the pool is shut down, each
 * load call does nothing and its callback never fires, except that a cached card is still
 * returned.
 */
package cn.melvera.xin;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.util.LruCache;

import cn.cydatix.online.smsapi.NCardViewHelper;
import cn.cydatix.online.smsapi.TerminalApi;
import cn.cydatix.online.smsapi.entity.SmsCardData;
import cn.cydatix.online.smsapi.entity.SmsPortData;
import cn.melvera.xin.util.SmsUtils;
import cn.melvera.xin.util.SmsUtils.SmsMessage;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 数据加载器
 * 负责异步加载短信卡片数据和端口号码信息
 * 使用线程池管理后台任务，主线程回调更新UI
 */
public class SmsDataLoader {
    
    /**
     * volatile lets the double-checked creation in getInstance publish a fully built instance to
     * other threads.
     */
    private static volatile SmsDataLoader instance;
    private ExecutorService executor;
    private Handler mainHandler;
    private LruCache<SmsMessage, SmsCardData> cardCache;
    private WeakReference<Context> contextRef;
    
    /**
     * 私有构造函数
     * 初始化线程池、缓存和Handler
     */
    private SmsDataLoader(Context context) {
        // Keeping the application context avoids holding the caller's Activity; the context passed
        // on later getInstance calls is ignored.
        contextRef = new WeakReference<>(context.getApplicationContext());
        // Four fixed workers, so at most four lookups run at once and further tasks wait in the
        // queue.
        executor = Executors.newFixedThreadPool(4);
        // Holds at most 100 cards and evicts the least recently used; hits depend on SmsMessage's
        // equals and hashCode.
        cardCache = new LruCache<>(100);
        mainHandler = new Handler(Looper.getMainLooper());
    }
    
    /**
     * 获取SmsDataLoader单例实例
     */
    public static SmsDataLoader getInstance(Context context) {
        // The outer check skips locking once the instance exists; the inner check, inside the
        // lock, stops two threads that both saw null from creating two loaders.
        if (instance == null) {
            synchronized (SmsDataLoader.class) {
                if (instance == null) {
                    instance = new SmsDataLoader(context);
                }
            }
        }
        return instance;
    }
    
    /**
     * 回调接口
     */
    public interface Callback<T> {
        void onResult(T result);
    }
    
    /**
     * 检查线程池是否可用
     */
    private boolean isExecutorAlive() {
        return executor != null && !executor.isShutdown();
    }
    
    /**
     * 异步加载短信卡片数据
     * @param sms 短信对象
     * @param callback 结果回调
     */
    public void fetchCardData(SmsMessage sms, Callback<SmsCardData> callback) {
        // A hit calls back at once on the calling thread, while a miss calls back later on the
        // main thread.
        SmsCardData cached = cardCache != null ? cardCache.get(sms) : null;
        if (cached != null) {
            callback.onResult(cached);
        } else {
            // With a shut-down pool the miss is dropped and the callback is never called.
            if (isExecutorAlive()) {
                executor.execute(new CardLoadTask(sms, callback));
            }
        }
    }
    
    /**
     * 异步加载会话列表（按联系人地址加载）
     * @param address 联系人地址
     * @param callback 结果回调
     */
    void loadCardList(String address, Callback<List<SmsMessage>> callback) {
        if (isExecutorAlive()) {
            executor.execute(new CardListTask(address, callback));
        }
    }
    
    /**
     * 异步加载会话的全部短信列表（按联系人地址加载）
     * @param address 联系人地址
     * @param callback 结果回调
     */
    void loadFilteredCardList(String address, Callback<List<SmsMessage>> callback) {
        if (isExecutorAlive()) {
            executor.execute(new FilteredListTask(address, callback));
        }
    }
    
    /**
     * 异步加载端口号码信息
     * @param address 号码
     * @param callback 结果回调
     */
    void loadPortInfo(String address, Callback<SmsPortData> callback) {
        if (isExecutorAlive()) {
            executor.execute(new PortLoadTask(address, callback));
        }
    }
    
    /**
     * 短信卡片数据加载任务
     * 后台查询短信卡片数据，并在主线程回调
     */
    private class CardLoadTask implements Runnable {
        SmsMessage cardKey;
        Callback<SmsCardData> cardCallback;
        
        CardLoadTask(SmsMessage sms, Callback<SmsCardData> callback) {
            cardKey = sms;
            cardCallback = callback;
        }
        
        @Override
        public void run() {
            SmsCardData card = SmsDataLoader.this.queryCardData(cardKey);
            // 在主线程回调
            if (cardCallback != null) {
                // Posted even when card is null, so callers must handle a null result.
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        cardCallback.onResult(card);
                    }
                });
            }
            // 缓存结果
            if (card != null) {
                // Null results are not cached, so the next request for that message queries again.
                // LruCache synchronizes its own methods, so worker threads can put into it while
                // the main thread reads.
                cardCache.put(cardKey, card);
            }
        }
    }
    
    /**
     * 会话列表加载任务
     * 后台查询会话列表，并在主线程回调
     */
    private class CardListTask implements Runnable {
        String listKey;
        Callback<List<SmsMessage>> listCallback;
        
        CardListTask(String address, Callback<List<SmsMessage>> callback) {
            listKey = address;
            listCallback = callback;
        }
        
        @Override
        public void run() {
            // The address is first resolved to a thread id, and the resulting message list is
            // posted to the main thread unchanged.
            int threadId = SmsUtils.getThreadIdByAddress(contextRef.get(), listKey);
            final List<SmsMessage> messages = SmsUtils.getThreadMessages(contextRef.get(), threadId);
            if (listCallback != null) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        listCallback.onResult(messages);
                    }
                });
            }
        }
    }
    
    /**
     * 会话全部短信列表加载任务
     * 后台查询会话的全部短信，并在主线程回调
     */
    private class FilteredListTask implements Runnable {
        String filterKey;
        Callback<List<SmsMessage>> listCallback;
        
        FilteredListTask(String address, Callback<List<SmsMessage>> callback) {
            filterKey = address;
            listCallback = callback;
        }
        
        @Override
        public void run() {
            int threadId = SmsUtils.getThreadIdByAddress(contextRef.get(), filterKey);
            // Same flow as CardListTask, but the list comes from SmsUtils.getAllThreadMessages.
            final List<SmsMessage> messages = SmsUtils.getAllThreadMessages(contextRef.get(), threadId);
            if (listCallback != null) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        listCallback.onResult(messages);
                    }
                });
            }
        }
    }
    
    /**
     * 端口号码信息加载任务
     * 后台查询端口号码信息，有数据时在主线程回调
     */
    private class PortLoadTask implements Runnable {
        String portNumber;
        Callback<SmsPortData> portCallback;
        
        PortLoadTask(String address, Callback<SmsPortData> callback) {
            portNumber = address;
            portCallback = callback;
        }
        
        @Override
        public void run() {
            final SmsPortData portData = TerminalApi.getPortDataManager(contextRef.get())
                    .getPortInfo(contextRef.get(), portNumber);
            // Posts only when data exists; a null result, or one whose isHasData is false, gives
            // no callback at all.
            if (portData != null && portData.isHasData() && portCallback != null) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        portCallback.onResult(portData);
                    }
                });
            }
        }
    }
    
    /**
     * 查询短信卡片数据
     * 通过NCardViewHelper获取卡片数据
     * @param sms 短信对象
     * @return 卡片数据对象
     */
    private SmsCardData queryCardData(SmsMessage sms) {
        // The date goes through Long.parseLong, so it must be a decimal number string; otherwise
        // NumberFormatException ends the task before any callback is posted.
        return NCardViewHelper.getInstance(contextRef.get()).getCardData(
            contextRef.get(),
            sms.getId(),
            sms.getAddress(),
            sms.getBody(),
            Long.parseLong(sms.getDate())
        );
    }
}
