package cn.melvera.xin.push;

import android.content.Context;

import cn.melvera.xin.util.ConfigConstants;

import java.util.Calendar;

/**
 * The promotional push (open type 4, a web page): at 10:00 on the last day of the month, and once
 * shown, again the next day.
 */
public class PromoPushScheduler {

    private static final String TITLE = "月底话费流量提醒";
    private static final String DESCRIBE = "月底了，看看本月的话费和流量吧";

    public static void scheduleMonthEndPush(Context context) {
        Calendar time = at10();
        time.set(Calendar.DAY_OF_MONTH, time.getActualMaximum(Calendar.DAY_OF_MONTH));
        if (time.getTimeInMillis() < System.currentTimeMillis()) {
            time.set(Calendar.DAY_OF_MONTH, 1);
            time.add(Calendar.MONTH, 1);
            time.set(Calendar.DAY_OF_MONTH, time.getActualMaximum(Calendar.DAY_OF_MONTH));
        }
        schedule(context, time);
    }

    public static void scheduleTomorrowPush(Context context) {
        Calendar time = at10();
        time.add(Calendar.DAY_OF_MONTH, 1);
        schedule(context, time);
    }

    private static Calendar at10() {
        Calendar time = Calendar.getInstance();
        time.set(Calendar.HOUR_OF_DAY, 10);
        time.set(Calendar.MINUTE, 0);
        time.set(Calendar.SECOND, 0);
        time.set(Calendar.MILLISECOND, 0);
        return time;
    }

    private static void schedule(final Context context, Calendar time) {
        final LocalNotification push = LocalNotification.create(TITLE, DESCRIBE, 4, new String(ConfigConstants.PROMO_PAGE_URL),
                time.getTimeInMillis(), time.getTimeInMillis() + 24 * 60 * 60 * 1000L);
        new Thread(new Runnable() {
            @Override
            public void run() {
                PushManager.add(context, push);
                PushManager.startService(context);
            }
        }).start();
    }
}
