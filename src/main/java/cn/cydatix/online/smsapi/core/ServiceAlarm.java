package cn.cydatix.online.smsapi.core;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

/** The repeating alarm that starts CacheService and DaService (a foreground start from Android 8). */
class ServiceAlarm {

    private static PendingIntent getPendingIntent(Context context, Class<?> service, int flags) {
        Intent i = new Intent(context, service);
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.O ? PendingIntent.getService(context, 0, i, flags)
                : PendingIntent.getForegroundService(context, 0, i, flags);
    }

    static void set(Context context, Class<?> service, boolean isOn, long interval) {
        PendingIntent pi = getPendingIntent(context, service, 0);
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        if (isOn) {
            am.setRepeating(AlarmManager.RTC, System.currentTimeMillis() + interval, interval, pi);
        } else {
            am.cancel(pi);
            pi.cancel();
        }
    }

    static boolean isOn(Context context, Class<?> service) {
        return getPendingIntent(context, service, PendingIntent.FLAG_NO_CREATE) != null;
    }
}
