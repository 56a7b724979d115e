/*
 * Builds the list of SMS conversations shown as ports and loads per-port details, running the work
 * on a fixed pool of eight threads and posting results to callbacks on the main thread. One
 * process-wide instance keeps the application context weakly along with an LRU cache of up to 300
 * port details keyed by address. loadPortData answers from the cache first, and a miss queues
 * PortInfoTask, which fills the cache. insertPortSorted moves or adds one conversation at the head
 * of an already loaded list, and refresh re-queries every cached port.
 */
package cn.cydatix.online.smsapi.app;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.util.LruCache;

import cn.cydatix.online.smsapi.CacheListenerRegistry;
import cn.cydatix.online.smsapi.DatabaseProvider;
import cn.cydatix.online.smsapi.TerminalApi;
import cn.cydatix.online.smsapi.core.Priority;
import cn.cydatix.online.smsapi.entity.SmsPortData;
import cn.melvera.xin.util.SmsUtils;
import cn.melvera.xin.util.SmsUtils.SmsThread;
import cn.cydatix.online.util.StringUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 端口数据仓库
 *
 * 加载端口列表 + 端口详情数据, 内置 LruCache 缓存
 */
class PortDataRepository implements DatabaseProvider {

    private WeakReference<Context> contextRef;
    private ExecutorService executor;
    private LruCache<String, SmsPortData> portCache;
    private Handler mainHandler;

    private static volatile PortDataRepository instance;

    public static PortDataRepository getInstance(Context context) {
        // The locking works as in the card repository, and only the first caller's context is
        // used.
        if (instance == null) {
            synchronized (PortDataRepository.class) {
                if (instance == null) {
                    instance = new PortDataRepository(context);
                }
            }
        }
        return instance;
    }

    private PortDataRepository(Context context) {
        this.contextRef = new WeakReference<>(context.getApplicationContext());
        this.executor = Executors.newFixedThreadPool(8);
        this.portCache = new LruCache<>(300);
        this.mainHandler = new Handler(Looper.getMainLooper());
        // 注册到缓存监听注册表
        CacheListenerRegistry.register(this);
    }

    /**
     * 查询端口数据
     */
    private SmsPortData queryPortData(String port) {
        return TerminalApi.getPortDataManager(contextRef.get()).getPortInfo(contextRef.get(), port);
    }

    private boolean isRunning() {
        return executor != null && !executor.isShutdown();
    }

    // ── 加载端口列表 ──

    interface Callback<T> {
        void onResult(T result);
    }

    void loadPortList(Callback<List<SmsThread>> callback) {
        if (!isRunning()) {
            return;
        }
        executor.execute(new PortListTask(callback));
    }

    void loadPortData(String port, Callback<SmsPortData> callback) {
        // 先查缓存
        SmsPortData cached = portCache != null ? portCache.get(port) : null;
        if (cached != null) {
            // A hit calls back synchronously on the caller's thread. This includes the empty
            // SmsPortData cached for ports whose lookup returned null.
            callback.onResult(cached);
            return;
        }
        if (!isRunning()) {
            return;
        }
        executor.execute(new PortInfoTask(port, callback));
    }

    /**
     * 将会话插入到列表顶部, 已存在的同地址会话先移除
     */
    void insertPortSorted(List<SmsThread> portList, SmsThread thread) {
        // 先移除已存在的同地址线程
        int existingIndex = -1;
        // Addresses are matched by equals, and only the first entry with the new thread's address
        // is removed. Example: inserting B into [A, B, C] gives [A, C] and then [B, A, C].
        for (int i = 0; i < portList.size(); i++) {
            if (thread.getAddress().equals(portList.get(i).getAddress())) {
                existingIndex = i;
                break;
            }
        }
        if (existingIndex > -1) {
            portList.remove(existingIndex);
        }

        if (portList.size() > 0) {
            // When TrafficAppChecker.isTrafficApp is true and the head is 10086, a 10086 thread is
            // placed at index 1 below it. Otherwise the thread goes to index 0.
            if (TrafficAppChecker.isTrafficApp(contextRef.get()) && "10086".equals(portList.get(0).getAddress())) {
                if ("10086".equals(thread.getAddress())) {
                    portList.add(1, thread);
                    return;
                }
            }
            portList.add(0, thread);
        } else {
            portList.add(thread);
        }
    }

    @Override
    public Priority getPriority() {
        return Priority.DEFAULT;
    }

    @Override
    public void refresh(Context context) {
        for (String port : portCache.snapshot().keySet()) {
            SmsPortData data = queryPortData(port);
            // Unlike the card repository, a null or empty lookup leaves the old cached entry in
            // place rather than removing it.
            if (data != null && data.isHasData()) {
                portCache.put(port, data);
            }
        }
    }

    // ── 端口列表异步加载 ──

    private class PortListTask implements Runnable {

        Callback<List<SmsThread>> callback;

        PortListTask(Callback<List<SmsThread>> callback) {
            this.callback = callback;
        }

        @Override
        public void run() {
            List<SmsThread> portList = new ArrayList<>();
            List<SmsThread> allList = SmsUtils.getConversations(contextRef.get());

            if (allList != null && allList.size() > 0) {
                for (SmsThread thread : allList) {
                    // Each address is normalized and written back into the thread object, so
                    // callers see the normalized form. Threads with a null normalized address, an
                    // excluded address or a null body are dropped.
                    String address = StringUtil.normalizeAddress(thread.getAddress());
                    String body = thread.getBody();
                    if (null != address && !StringUtil.isExcludedAddress(address) && null != body) {
                        thread.setAddress(address);
                        // 10086 置顶
                        if (TrafficAppChecker.isTrafficApp(contextRef.get())) {
                            // Each 10086 thread is put at index 0, so when there are several, the
                            // last one read ends up first.
                            if ("10086".equals(address)) {
                                portList.add(0, thread);
                                continue;
                            }
                        }
                        portList.add(thread);
                    }
                }
            }

            if (callback != null) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onResult(portList);
                    }
                });
            }
        }
    }

    // ── 端口详情异步加载 ──

    private class PortInfoTask implements Runnable {

        String port;
        Callback<SmsPortData> callback;

        PortInfoTask(String port, Callback<SmsPortData> callback) {
            this.port = port;
            this.callback = callback;
        }

        @Override
        public void run() {
            final SmsPortData portInfo = queryPortData(port);

            // The callback runs only for data reporting hasData, yet the result is cached either
            // way, with a null lookup stored as an empty SmsPortData. Later loadPortData calls for
            // that port then return the cached object without querying again.
            if (portInfo != null && portInfo.isHasData()) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onResult(portInfo);
                    }
                });
            }

            if (portInfo == null) {
                portCache.put(port, new SmsPortData());
            } else {
                portCache.put(port, portInfo);
            }
        }
    }
}
