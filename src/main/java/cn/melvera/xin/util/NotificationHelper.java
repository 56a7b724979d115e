/*
 * Builds notifications and posts them through the system NotificationManager. On API 26 and up
 * each builder first registers a low-importance channel: id "-1" for the default notification and
 * "0" for alerts. Below that level older constructors are used that take no channel.
 * createDefaultNotification gives a minimal fixed-text notification, while createNotification
 * gives one that opens an intent when tapped. Either result can then be handed to
 * showNotification.
 */
package cn.melvera.xin.util;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import cn.melvera.xin.R;

public class NotificationHelper {

    private static final String ODIN_ID = "-1";
    private static final String SYSTEM_CHANNEL_NAME = "system";
    private static final String DEFAULT_NOTIFICATION_TEXT = "短信助理";

    private static final String ALERT_ID = "0";
    private static final String ALERT_CHANNEL_NAME = "SMS";

    /**
     * Registering a channel whose id already exists is allowed, so calling this repeatedly is
     * harmless.
     */
    public static Notification createDefaultNotification(Context cxt) {
        Notification notification = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel notificationChannel = new NotificationChannel(
                    ODIN_ID, SYSTEM_CHANNEL_NAME, NotificationManager.IMPORTANCE_LOW);
            NotificationManager systemService =
                    (NotificationManager) cxt.getSystemService(Context.NOTIFICATION_SERVICE);

            if (systemService != null) {
                systemService.createNotificationChannel(notificationChannel);
            }

            Notification.Builder builder = new Notification.Builder(cxt, ODIN_ID);
            builder.setContentText(DEFAULT_NOTIFICATION_TEXT);
            builder.setSmallIcon(R.drawable.ic_stat_logo);

            notification = builder.build();
        } else {
            // Below API 26 the result is a bare Notification with no icon or text set.
            notification = new Notification();
        }
        return notification;
    }

    /**
     * With FLAG_UPDATE_CURRENT, an existing PendingIntent with the same requestCode and an equal
     * intent is reused, and its extras are replaced. Distinct requestCodes keep separate pending
     * intents. The notification cancels itself when tapped.
     */
    public static Notification createNotification(Context cxt, int requestCode, Intent intent, String contentTitle, String contentText) {
        Notification notification;

        // 创建通知的点击意图
        PendingIntent contentIntent = PendingIntent.getActivity(cxt,
                requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        // 创建通知

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // The channel must exist before a notification posted to ALERT_ID is shown on API 26
            // and up. A null manager skips registration.
            NotificationChannel notificationChannel = new NotificationChannel(ALERT_ID, ALERT_CHANNEL_NAME, NotificationManager.IMPORTANCE_LOW);
            NotificationManager systemService = (NotificationManager) cxt.getSystemService(Context.NOTIFICATION_SERVICE);
            if (systemService != null) {
                systemService.createNotificationChannel(notificationChannel);
            }

            notification = new Notification.Builder(cxt, ALERT_ID)
                    .setContentIntent(contentIntent)
                    .setContentTitle(contentTitle)
                    .setContentText(contentText)
                    .setAutoCancel(true)
                    .setSmallIcon(R.drawable.ic_stat_logo)
                    .build();
        } else {
            // Pre-O path: the compat builder's context-only constructor needs no channel.
            notification = new NotificationCompat.Builder(cxt)
                    .setContentIntent(contentIntent)
                    .setSmallIcon(R.drawable.ic_stat_logo)
                    .setContentTitle((CharSequence) contentTitle)
                    .setContentText(contentText)
                    .setAutoCancel(true)
                    .build();
        }

        return notification;
    }

    /**
     * Posting again with the same notifyId replaces the earlier notification. If the service
     * lookup returns null, nothing is posted.
     */
    public static void showNotification(Context cxt, int notifyId, Notification notification) {
        NotificationManager notificationManager = (NotificationManager) cxt.getSystemService(Context.NOTIFICATION_SERVICE);
        if (notificationManager != null) {
            notificationManager.notify(notifyId, notification);
        }
    }
}
