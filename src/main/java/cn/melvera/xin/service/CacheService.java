package cn.melvera.xin.service;

import android.app.AlarmManager;
import android.app.IntentService;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.preference.PreferenceManager;

import cn.melvera.xin.model.SceneLoader;
import cn.melvera.xin.util.NotificationHelper;

/**
 * Daily refresh of the app's server data kept locally (the reminder scenes), also run from the
 * about screen; the time of the last refresh is kept in a preference.
 */
public class CacheService extends IntentService {

    public CacheService() {
        super("CacheService");
    }

    public static void updateCache(Context context) {
        if (SceneLoader.refreshScenes(context)) {
            PreferenceManager.getDefaultSharedPreferences(context).edit()
                    .putLong("cn.melvera.xin.service.CacheService.UPDATE_CACHE_TIME", System.currentTimeMillis()).apply();
        }
    }

    public static void setUpdateSchedule(Context context, boolean isOn) {
        PendingIntent pi = pendingIntent(context, 0);
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        if (isOn) {
            am.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + AlarmManager.INTERVAL_DAY, AlarmManager.INTERVAL_DAY, pi);
        } else {
            am.cancel(pi);
            pi.cancel();
        }
    }

    public static boolean isScheduled(Context context) {
        return pendingIntent(context, PendingIntent.FLAG_NO_CREATE) != null;
    }

    private static PendingIntent pendingIntent(Context context, int flags) {
        Intent i = new Intent(context, CacheService.class);
        if (Build.VERSION.SDK_INT < 26) {
            return PendingIntent.getService(context, 0, i, flags);
        }
        return PendingIntent.getForegroundService(context, 0, i, flags);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        if (Build.VERSION.SDK_INT >= 26) {
            startForeground(-100001, NotificationHelper.createDefaultNotification(this));
        }
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        updateCache(this);
    }
}
