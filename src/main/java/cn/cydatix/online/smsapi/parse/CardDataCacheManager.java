/*
 * Puts an in-memory LRU map of parsed cards in front of the SQLite cache: reads check memory, then
 * disk, and copy disk hits into memory, while writes go to both. The instance registers itself
 * with CacheListenerRegistry as a high-priority DatabaseProvider. Its refresh re-parses every
 * stored key with the current models and writes back the results that still match or are flagged
 * as spam or fraud.
 */
package cn.cydatix.online.smsapi.parse;

import android.content.Context;
import android.text.TextUtils;
import android.util.LruCache;

import cn.cydatix.online.smsapi.CacheListenerRegistry;
import cn.cydatix.online.smsapi.DatabaseProvider;
import cn.cydatix.online.smsapi.core.Priority;
import cn.cydatix.online.smsapi.core.SmsModelLoader;
import cn.cydatix.online.smsapi.entity.SmsCardData;
import cn.cydatix.online.util.DeviceInfo;
import cn.cydatix.online.util.Province;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class CardDataCacheManager implements DatabaseProvider {

    private static volatile CardDataCacheManager instance;
    private WeakReference<Context> contextRef;
    /**
     * Holds at most 2000 entries, each counting one because sizeOf is not overridden.
     */
    private LruCache<CardCacheKey, SmsCardData> cache;
    private CardDataCache dao;

    private CardDataCacheManager(Context context) {
        contextRef = new WeakReference<>(context.getApplicationContext());
        //内存缓存的上限值为2000条
        cache = new LruCache<>(2000);
        dao = CardDataCache.getInstance(contextRef.get());
        CacheListenerRegistry.register(this);
    }

    public synchronized static CardDataCacheManager getInstance(Context context) {
        if (instance == null) {
            synchronized (CardDataCacheManager.class) {
                if (instance == null) {
                    instance = new CardDataCacheManager(context);
                }
            }
        }
        return instance;
    }

    @Override
    public Priority getPriority() {
        return Priority.HIGH;
    }

    public SmsCardData getCardData(String port, String sms, long date) {
        if (TextUtils.isEmpty(port) || TextUtils.isEmpty(sms)) {
            return null;
        }
        String iccid = DeviceInfo.getIccid(contextRef.get());

        // The key always uses the device's current area code, so a card that the dao loads through
        // its nationwide fallback is kept in memory under the device-area key.
        CardCacheKey key = new CardCacheKey(port, sms, Province.getAreaCodeFromImsi(iccid), date);

        SmsCardData data = cache.get(key);
        // Null results are not stored, so a miss reaches the database again on every call.
        if (null == data) {
            data = dao.loadCardData(port, sms, date);
            if (null != data) {
                cache.put(key, data);
            }
        }
        return data;
    }

    public void cacheCardData(SmsCardData data, String type, boolean isPre) {
        if (null == data || TextUtils.isEmpty(data.getPort())
                || TextUtils.isEmpty(data.getSmsText())) {
            return;
        }
        String iccid = DeviceInfo.getIccid(contextRef.get());
        String port = data.getPort();
        String message = data.getSmsText();
        CardCacheKey key = new CardCacheKey(port, message, Province.getAreaCodeFromImsi(iccid), data.getMessageDate());

        cache.put(key, data);
        // Memory is updated before the disk write, and the disk result is ignored, so the card
        // stays in memory even if saving fails.
        dao.saveCardData(data, type, isPre);
    }

    @Override
    public void refresh(Context context) {
        // Type and prefix flag come from the first stored row and are reused for every key, so
        // rows saved with other values are re-parsed with these.
        String type = CardDataCache.getInstance(context).queryFirstType();
        boolean isPrefix = CardDataCache.getInstance(context).queryPrefixFlag();
        List<CardCacheKey> list = CardDataCache.getInstance(context).listCacheKeys();
        if (null == list || list.size() == 0) {
            return;
        }
        List<SmsCardData> refreshList = new ArrayList<>();
        Iterator<CardCacheKey> iterator = list.iterator();
        while (iterator.hasNext()) {
            CardCacheKey key = iterator.next();
            SmsCardData data = CardParseEngine.parseCard(SmsModelLoader.getModels(context, key.getPort(), type), context, key.getPort(), key.getSmsText(), key.getMessageDate(), type, isPrefix);
            // As in first-time caching, matched, spam and fraud results are kept; keys that no
            // longer match keep their old data in memory and on disk.
            if (null != data && (data.isMatched() || data.isSpam() || data.isFraud())) {
                cache.put(key, data);
                refreshList.add(data);
            }
        }
        if (refreshList.size() > 0) {
            dao.saveCardDataList(refreshList, type, isPrefix);
        }
    }
}
