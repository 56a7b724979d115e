/*
 * Keeps the card data of recently seen ports in memory, keyed by port together with an area
 * derived from the device's ICCID. getPortData and cachePortData build the key the same way, with
 * a null second field and time 0. So an entry is found only under the area that was current when
 * it was stored. The instance registers itself with CacheListenerRegistry on creation. refresh
 * re-queries the server for every cached port and replaces an entry only when the new response
 * carries data.
 */
package cn.cydatix.online.smsapi.parse;

import android.content.Context;
import android.text.TextUtils;
import android.util.LruCache;

import cn.cydatix.online.smsapi.CacheListenerRegistry;
import cn.cydatix.online.smsapi.DatabaseProvider;
import cn.cydatix.online.smsapi.core.Priority;
import cn.cydatix.online.smsapi.core.SmsServerFetcher;
import cn.cydatix.online.smsapi.entity.SmsPortData;
import cn.cydatix.online.util.DeviceInfo;
import cn.cydatix.online.util.Province;

import java.lang.ref.WeakReference;
import java.util.Map;
import java.util.Set;

/**
 * 号码识别卡片缓存单例。以 {@link CardCacheKey} 为键、最多 1000 条的 LruCache。
 * 实现 {@link DatabaseProvider} 接口并注册到
 * {@link cn.cydatix.online.smsapi.CacheListenerRegistry}，由 {@link #refresh} 重新从服务端
 * 拉取已缓存号码的数据。
 */
public class PortDataCache implements DatabaseProvider{
    /**
     * 单例引用
     */
    private static volatile PortDataCache INSTANCE;

    /**
     * 应用程序上下文
     */
    private WeakReference<Context> appContext;

    /**
     * 道口数据缓存（LRU 淘汰）
     */
    private LruCache<CardCacheKey, SmsPortData> portCache;

    /**
     * 私有构造函数，防止外部实例化
     *
     * @param context 应用程序上下文
     */
    private PortDataCache(Context context) {
        // 使用 ApplicationContext 防止内存泄漏
        this.appContext = new WeakReference<>(context.getApplicationContext());
        // LruCache 默认每个条目 size 为 1，所以 1000 即最大条目数
        portCache = new LruCache<>(1000);
        
        CacheListenerRegistry.register(this);
    }

    /**
     * 获取单例实例
     *
     * @param context 应用程序上下文
     * @return PortDataCache 实例
     */
    public synchronized static PortDataCache getInstance(Context context) {
        if (null == INSTANCE) {
            // 双重判空单例
            synchronized (PortDataCache.class) {
                if (null == INSTANCE) {
                    // The first caller's context is the one kept; later calls ignore their
                    // argument.
                    INSTANCE = new PortDataCache(context);
                }
            }
        }
        return INSTANCE;
    }

    @Override
    public Priority getPriority() {
        return Priority.HIGH;
    }
    
    /**
     * 获取缓存的道口数据
     *
     * @param port 道口号
     * @return 缓存的道口数据，如果没有则返回null
     */
    public SmsPortData getPortData(String port) {
        if (TextUtils.isEmpty(port)) {
            return null;
        }
        
        // 获取iccid和area用于CardCacheKey
        String iccid = DeviceInfo.getIccid(appContext.get());
        // The area is recomputed from the ICCID on every call, so a different SIM makes lookups
        // use a different key.
        String area = Province.getAreaCodeFromImsi(iccid);
        
        // 构造key：使用port和area，第二项为null，updateTime设置为0
        CardCacheKey key = new CardCacheKey(port, null, area, 0L);
        return portCache.get(key);
    }

    /**
     * 缓存道口数据
     *
     * @param portData 道口数据
     */
    public void cachePortData(SmsPortData portData) {
        // Data without a port is dropped rather than stored under an empty key.
        if (portData == null || TextUtils.isEmpty(portData.getPort())) {
            return;
        }
        
        // 获取iccid和area用于CardCacheKey
        String iccid = DeviceInfo.getIccid(appContext.get());
        String area = Province.getAreaCodeFromImsi(iccid);
        
        // 构造key：使用port和area，第二项为null，updateTime设置为0
        CardCacheKey key = new CardCacheKey(portData.getPort(), null, area, 0L);
        portCache.put(key, portData);
    }

    @Override
    public void refresh(Context context) {
        // 遍历所有旧缓存的查询项（使用snapshot创建独立Map，避免ConcurrentModificationException）
        Map<CardCacheKey, SmsPortData> snapshot = portCache.snapshot();
        if (null != snapshot && 0 != snapshot.size()) {
            Set<CardCacheKey> keySet = snapshot.keySet();
            if (null != keySet && 0 != keySet.size()) {
                for (CardCacheKey key : keySet) {
                    String port = key.getPort();
                    // Ports are queried one after another on the calling thread with the "all"
                    // argument, so refresh lasts as long as all those requests together.
                    String portDataStr = SmsServerFetcher.queryServer(context, port, "all");
                    SmsPortData portData = PortDataParser.parsePortData(port, portDataStr);
                    if (portData != null && portData.isHasData()) {
                        // An entry whose new response has no data keeps its old value. The key,
                        // including its original area, is reused unchanged.
                        portCache.put(key, portData);
                    }
                }
            }
        }
    }
}
