/*
 * Runs as a queued background service that shows due local notifications and re-arms an alarm for
 * the next one. Each start reads every row with push_time before now. Rows past their deadline are
 * deleted, and unexpired rows not yet shown are displayed and marked shown in the database. The
 * service then asks for the earliest unshown row and sets an exact wake-up alarm that starts it
 * again at that row's push_time, so the chain continues while unshown rows remain. When
 * PushManager reports push disabled, display is skipped but the row is still marked shown.
 */
package cn.melvera.xin.push;

import android.app.AlarmManager;
import android.app.IntentService;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Parcelable;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import cn.melvera.xin.R;
import cn.melvera.xin.TrainScheduleActivity;
import cn.melvera.xin.WebActivity;
import cn.melvera.xin.log.DataAnalysis;
import cn.melvera.xin.log.LogManager;
import cn.melvera.xin.util.NotificationHelper;
import cn.melvera.xin.util.StackTraceUtil;

import java.util.ArrayList;
import java.util.List;

public class PushService extends IntentService {

    private static final CharSequence CHANNEL_NAME = "push";

    public PushService() {
        super("PushService");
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
        // One timestamp drives both the due check and the expiry check, so a row whose deadLine
        // equals now is still shown.
        long now = System.currentTimeMillis();

        List<LocalNotification> toDelete = PushDatabase.getInstance(this).pushDao().queryBefore(now);

        if (toDelete != null) {

            if (toDelete.size() > 0) {

                for (LocalNotification entity : toDelete) {
                    // Example with now = 1000. A row with push_time 900 and deadLine 2000 is shown
                    // if not yet shown. A row with deadLine 950 is deleted whether or not it was
                    // shown. A row with push_time 1000 is not in the list at all.
                    if (entity.getDeadLine() >= now) {

                        if (entity.getHasShown() == 0) {
                            showNotification(entity);
                            entity.setHasShown(1);
                            // Persisting hasShown = 1 stops the next run from showing the row
                            // again and removes it from queryNextPending; the row stays until its
                            // deadline passes.
                            PushDatabase.getInstance(this).pushDao().update(entity);
                        }

                    } else {
                        PushDatabase.getInstance(this).pushDao().delete(entity);
                    }
                }

            }

        }


        // The next pending row can already be due, for example one whose push_time equals now. The
        // alarm time is then in the past, which AlarmManager fires right away, starting another
        // pass.
        LocalNotification next = PushDatabase.getInstance(this).pushDao().queryNextPending();
        if (next != null) {
            scheduleAlarm(next);
        }

    }

    private void showNotification(LocalNotification notification) {

        if (notification == null) return;

        if (!PushManager.isPushEnabled(this)) return;

        // Runs before the notification is built, so type 4 schedules its follow-up push even if
        // building or posting later throws.
        handleSpecialType(notification);

        try {
            // The channel is created on every call; createNotificationChannel with an id that
            // already exists keeps the user's settings for that channel.
            String channelId = "2";
            NotificationCompat.Builder builder = new NotificationCompat.Builder(this, channelId);
            NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

            if (Build.VERSION.SDK_INT >= 26) {
                // Create the channel for the notification
                NotificationChannel chan =
                        new NotificationChannel(channelId, CHANNEL_NAME, NotificationManager.IMPORTANCE_DEFAULT);

                chan.enableLights(false);

                if (notificationManager != null) {
                    notificationManager.createNotificationChannel(chan);
                }
            }

            PendingIntent pendingIntent = createContentIntent(notification);


            builder.setSmallIcon(R.drawable.ic_stat_logo).
                    setChannelId(channelId)
                    .setAutoCancel(true)
                    .setContentTitle((CharSequence) notification.getTitle())
                    .setContentText(notification.getDescribe())
                    .setWhen(System.currentTimeMillis());
            if (pendingIntent != null) {
                builder.setContentIntent(pendingIntent);
            }

            // The row id is used as the notification id, so rows with different ids get separate
            // entries, and reposting one id replaces its entry.
            notificationManager.notify(notification.getId(), builder.build());

            // The analytics event is logged only after notify returns. Any exception in this block
            // is logged and swallowed, so the caller still marks the row shown.
            DataAnalysis analysis = new DataAnalysis(10042);
            analysis.setInputText(notification.getTitle());
            LogManager.Companion.log(this, analysis);
        } catch (Exception e) {
            Log.e("PushService", StackTraceUtil.getStackTraceString(e));
        }

    }

    private void handleSpecialType(LocalNotification notification) {
        if (notification == null) {
            return;
        }
        if (notification.getOpenType() == 4) {
            PromoPushScheduler.scheduleTomorrowPush(this);
        }
    }

    private PendingIntent createContentIntent(LocalNotification notification) {
        Intent intent = resolveIntent(notification);
        if (intent == null) return null;
        // Below API 26, tapping starts the activity directly. From 26 on, the target intent is
        // wrapped as an extra in a broadcast limited to this package, for a receiver of that
        // action to act on. Each request code comes from the intent object's hash, so separate
        // notifications get distinct PendingIntents instead of one updated by FLAG_UPDATE_CURRENT.
        if (Build.VERSION.SDK_INT < 26) {
            return PendingIntent.getActivity(this, intent.hashCode(), intent, PendingIntent.FLAG_UPDATE_CURRENT);
        } else {
            Intent i = new Intent();
            i.setAction("cn.xin.cmos.push.ACTION_PUSH");
            i.setPackage(getPackageName());
            i.putExtra("cn.xin.cmos.push.EXTRA_INTENT", intent);
            return PendingIntent.getBroadcast(this, i.hashCode(), i, PendingIntent.FLAG_UPDATE_CURRENT);
        }
    }

    private Intent resolveIntent(LocalNotification notification) {
        Intent intent = null;
        // Types 1 and 4 open openUrl in WebActivity, type 2 treats it as an address for map apps,
        // and type 3 treats it as a train number. Any other type gives null, and the notification
        // is then posted without a tap action.
        switch (notification.getOpenType()) {
            case 1: {
                intent = createWebIntent(notification.getOpenUrl());
                break;
            }
            case 4: {
                intent = createWebIntent(notification.getOpenUrl());
                break;
            }
            case 2: {
                intent = createMapIntent(notification.getOpenUrl());
                break;
            }
            case 3: {
                intent = createTrainIntent(notification.getOpenUrl());
                break;
            }
        }
        return intent;
    }

    private Intent createTrainIntent(String trainNumber) {
        Intent intent = new Intent();
        intent.setClass(this, TrainScheduleActivity.class);
        intent.putExtra("train_number", trainNumber);
        return intent;
    }

    private Intent createWebIntent(String url) {
        Intent intent = new Intent(PushService.this, WebActivity.class);
        intent.putExtra("cn.cydatix.online.smsapi.app.MessageMenuActivity.PAGE_URL", url);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }

    private Intent createMapIntent(String address) {
        Uri intentUri = Uri.parse("geo:38.899533,-77.036476");
        Intent intent = new Intent(Intent.ACTION_VIEW, intentUri);
        // The fixed geo URI only serves to find which installed apps handle map views.
        List<ResolveInfo> appList = getPackageManager().queryIntentActivities(intent, 0);
        if (!appList.isEmpty()) {
            List<Intent> traceIntents = new ArrayList<>();
            // Every handler that can be opened becomes a chooser entry. Two packages get a route
            // deep link carrying the address; the others are simply launched.
            for (ResolveInfo r : appList) {
                intent = new Intent();
                if ("com.baidu.BaiduMap".equals(r.activityInfo.packageName)) {
                    intent.setAction(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse("baidumap://map/direction?src=sms&destination=" + address));
                } else if ("com.autonavi.minimap".equals(r.activityInfo.packageName)) {
                    intent.setAction(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse("androidamap://poi?sourceApplication=sms&keywords=" + address));
                } else {
                    // getLaunchIntentForPackage returns null for a package without a launcher
                    // entry, and such handlers are dropped below.
                    intent = getPackageManager().getLaunchIntentForPackage(r.activityInfo.packageName);
                }
                if (intent != null) {
                    traceIntents.add(intent);
                }
            }
            if (traceIntents.isEmpty()) {
                return createWebIntent("http://api.map.baidu.com/geocoder?src=sms&output=html&address=" + address);
            }
            // The first gathered intent becomes the chooser's main target, and the rest are
            // offered as extra initial intents. With no usable intent, or with no map handler at
            // all, a web page for the address opens instead.
            intent = Intent.createChooser(traceIntents.remove(0), "选择应用");
            intent.putExtra(Intent.EXTRA_INITIAL_INTENTS, traceIntents.toArray(new Parcelable[0]));
        } else {
            intent = createWebIntent("http://api.map.baidu.com/geocoder?src=sms&output=html&address=" + address);
        }
        return intent;
    }

    private void scheduleAlarm(LocalNotification notification) {
        Intent i = new Intent(this, PushService.class);
        PendingIntent pi;
        if (Build.VERSION.SDK_INT < 26) {
            // The same service intent with request code 0 gives the same PendingIntent each time,
            // so each call replaces the previous alarm instead of adding another.
            pi = PendingIntent.getService(this, 0, i, 0);
        } else {
            pi = PendingIntent.getForegroundService(this, 0, i, 0);
        }

        AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
        // From API 23 the alarm can fire while the device is idle. API 19 to 22 need setExact
        // because set is inexact there, and on older versions set is already exact.
        if (Build.VERSION.SDK_INT >= 23) {
            alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, notification.getPushTime(), pi);
        } else if (Build.VERSION.SDK_INT >= 19) {
            alarmManager.setExact(AlarmManager.RTC_WAKEUP, notification.getPushTime(), pi);
        } else {
            alarmManager.set(AlarmManager.RTC_WAKEUP, notification.getPushTime(), pi);
        }


    }
}
