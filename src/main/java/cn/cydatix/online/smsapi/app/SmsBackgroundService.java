package cn.cydatix.online.smsapi.app;

import android.app.Notification;
import android.app.Service;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;

import cn.cydatix.online.util.NotificationHelper;

/**
 * Long-running service that watches the SMS/MMS provider and receives the app's new-message and
 * read-message broadcasts. It cannot be bound.
 */
public class SmsBackgroundService extends Service {

    private SmsReceiver smsReceiver;
    private ContentObserver smsObserver;
    private HandlerThread observerThread;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Any failure here is swallowed. Fields still null are then skipped in onDestroy.
        try {

            //创建短信变化Observer
            observerThread = new HandlerThread("SmsBackgroundService");
            observerThread.start();
            // Observer callbacks run on this thread's looper, off the main thread.
            smsObserver = new SmsObserver(new Handler(observerThread.getLooper()), this);
            //注册短信变化监听
            getContentResolver().registerContentObserver(Uri.parse("content://mms-sms/"), true, smsObserver);

            //接受短信接受receiver
            smsReceiver = new SmsReceiver();
            IntentFilter filter = new IntentFilter();
            filter.addAction(SmsObserver.getActionSmsNew(this));//接受短信广播Action
            filter.addAction(SmsObserver.getActionSmsRead(this));//读取短信广播Action
            registerReceiver(smsReceiver, filter, SmsObserver.getBroadcastPermission(this), null);
        } catch (Exception e) {

        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (smsReceiver != null) {
            unregisterReceiver(smsReceiver);
        }
        if (smsObserver != null) {
            getContentResolver().unregisterContentObserver(smsObserver);
        }
        if (observerThread != null) {
            observerThread.quit();
        }
    }

    protected static final String PREF_IS_FULLSCREEN = "cn.cydatix.online.smsapi.pref_is_fullscreen";

    /**
     * Every path returns START_STICKY so the system recreates the service after it is killed. All
     * paths use foreground id -100001. Below SDK 18 a bare Notification is used, from SDK 25 a
     * channel notification.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Notification notification;
        if (Build.VERSION.SDK_INT < 18) {
            notification = new Notification();
        } else if (Build.VERSION.SDK_INT < 25) {
            startForeground(-100001, new Notification());
            try {

                // A failure to start RealInnerService is ignored.
                startService(new Intent(this, RealInnerService.class));
            } catch (Exception e) {
                return START_STICKY;
            }
            return START_STICKY;
        } else {
            notification = NotificationHelper.buildChannelNotification(this);
        }
        startForeground(-100001, notification);
        return START_STICKY;
    }

    /**
     * Each start calls startForeground with the outer service's id and then stops itself at once.
     */
    public static class RealInnerService extends Service {

        @Override
        public IBinder onBind(Intent intent) {
            throw new UnsupportedOperationException("Not yet implemented");
        }

        @Override
        public void onCreate() {
            super.onCreate();
        }

        @Override
        public void onDestroy() {
            super.onDestroy();
        }

        @Override
        public int onStartCommand(Intent intent, int flags, int startId) {
            Notification notification = new Notification();
            startForeground(-100001, notification);
            stopSelf();
            return super.onStartCommand(intent, flags, startId);
        }
    }
}
