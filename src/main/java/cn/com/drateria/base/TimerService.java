/*
 * Runs TimerObserver's callback on an IntentService worker thread and keeps itself recurring with
 * an exact wake-up alarm. Each onCreate sets an alarm eight hours ahead that starts this same
 * service again. An IntentService stops itself once its queue is empty, so that start creates the
 * service anew, handles the intent and sets the next alarm.
 */
package cn.com.drateria.base;

import android.app.AlarmManager;
import android.app.IntentService;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.annotation.Keep;

@Keep
public class TimerService extends IntentService {

    private static final String TAG = "SafeTimer";

    /**
     * 28,800,000 ms, the gap between one creation and the next alarm.
     */
    private final int PERIODIC = 8 * 60 * 60 * 1000;

    public TimerService() {
        super(TAG);
    }

    private void scheduleJob() {
        Intent intent = new Intent(getApplicationContext(), TimerService.class);
        // Request code 0, the same intent and no flags yield the same PendingIntent each time, so
        // setting the alarm again replaces the pending one instead of adding another.
        PendingIntent pendingIntent = PendingIntent.getService(getApplicationContext(), 0, intent, 0);
        AlarmManager alarmManager = ((AlarmManager) getSystemService(Context.ALARM_SERVICE));
        // RTC alarms take a wall-clock time, so the next run is one period from now
        long triggerAt = System.currentTimeMillis() + PERIODIC;
        // From KitKat on, set() may be deferred and batched by the system, so setExact is used
        // there to keep the eight-hour time; RTC_WAKEUP wakes the device when it fires.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            alarmManager.setExact(AlarmManager.RTC_WAKEUP, triggerAt, pendingIntent);
        } else {
            alarmManager.set(AlarmManager.RTC_WAKEUP, triggerAt, pendingIntent);
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        scheduleJob();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // Runs on the IntentService worker thread, one intent at a time, not on the main thread.
        TimerObserver.getInstance(getApplicationContext()).callBack(getApplicationContext());
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return super.onStartCommand(intent, flags, startId);
    }

}
