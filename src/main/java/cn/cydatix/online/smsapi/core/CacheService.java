package cn.cydatix.online.smsapi.core;

import android.app.AlarmManager;
import android.app.IntentService;
import android.app.PendingIntent;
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

    private static PendingIntent getPendingIntent(Context context, int flags) {
        Intent i = new Intent(context, CacheService.class);
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.O ? PendingIntent.getService(context, 0, i, flags)
                : PendingIntent.getForegroundService(context, 0, i, flags);
    }

    public static void setServiceAlarm(Context context, boolean isOn) {
        PendingIntent pi = getPendingIntent(context, 0);
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        if (isOn) {
            am.setRepeating(AlarmManager.RTC, System.currentTimeMillis() + AlarmManager.INTERVAL_HALF_DAY,
                    AlarmManager.INTERVAL_HALF_DAY, pi);
        } else {
            am.cancel(pi);
            pi.cancel();
        }
    }

    public static boolean isServiceAlarmOn(Context context) {
        return getPendingIntent(context, PendingIntent.FLAG_NO_CREATE) != null;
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
