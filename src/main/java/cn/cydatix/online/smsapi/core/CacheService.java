package cn.cydatix.online.smsapi.core;

import android.app.AlarmManager;
import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import cn.cydatix.online.smsapi.CacheListenerRegistry;
import cn.cydatix.online.util.ApiUrlUpdater;
import cn.cydatix.online.util.NotificationHelper;
import cn.cydatix.online.util.StringPair;

import java.util.ArrayList;
import java.util.List;

/**
 * Periodic refresh of the SDK caches, started by the alarm SmsPlus.init sets: the interface
 * addresses, the cached models and sender replies, then every registered cache.
 */
public class CacheService extends IntentService {

    public CacheService() {
        super("CacheService");
    }

    public static void setServiceAlarm(Context context, boolean isOn) {
        ServiceAlarm.set(context, CacheService.class, isOn, AlarmManager.INTERVAL_HALF_DAY);
    }

    public static boolean isServiceAlarmOn(Context context) {
        return ServiceAlarm.isOn(context, CacheService.class);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            startForeground(-100002, NotificationHelper.buildChannelNotification(this));
        }
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (!NetStateChecker.isNetAllowed(this, "CacheService")) {
            return;
        }
        ApiUrlUpdater.updateApiUrls(this);
        ModelCache modelCache = ModelCache.getInstance(this);
        SmsModelLoader.preloadModels(this, modelCache.getAllPorts(), modelCache.getModelType());
        // Sender replies are cached under "<server url>?Sourport=<port>&...".
        String serverUrl = SmsServerFetcher.getServerUrl(this);
        List<String> ports = new ArrayList<>();
        for (ParsedUrl url : ResultCache.getInstance(this).getAllUrls()) {
            if (serverUrl.equals(url.getPath())) {
                for (StringPair param : url.getParams()) {
                    if ("Sourport".equals(param.getKey())) ports.add(param.getValue());
                }
            }
        }
        if (!ports.isEmpty()) {
            SmsServerFetcher.fetchPorts(this, ports);
        }
        CacheListenerRegistry.refreshCache(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            stopForeground(true);
        }
    }
}
