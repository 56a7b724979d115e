/*
 * Builds and posts notifications, creating a low-importance channel first on Android O and later.
 * buildNotification makes a tappable, auto-cancelling notification that opens an activity,
 * buildChannelNotification makes a bare one on a separate channel, and showNotification posts
 * either under a caller-chosen id. Both builders try a bundled asset icon and fall back to the
 * application's icon when reading or decoding it throws.
 */
package cn.cydatix.online.util;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Icon;
import android.os.Build;
import android.util.Log;

public class NotificationHelper {

    /**
     * requestCode keeps pending intents apart. With FLAG_UPDATE_CURRENT, a second call with the
     * same requestCode and an equal intent updates the extras of the existing pending intent
     * instead of creating a new one.
     */
    public static Notification buildNotification(Context context, int requestCode, Intent intent, String title, String content) {
        PendingIntent pendingIntent = PendingIntent.getActivity(context, requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        Notification notification;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // The channel id is the string "0". Recreating an existing channel leaves its
            // importance as the user set it, so calling this repeatedly is harmless.
            String notificationChannelId = String.valueOf(0);
            String notificationChannelName = "SMS";
            NotificationChannel notificationChannel = new NotificationChannel(notificationChannelId, notificationChannelName, NotificationManager.IMPORTANCE_LOW);
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            if (null != notificationManager) {
                notificationManager.createNotificationChannel(notificationChannel);
            }
            Notification.Builder builder = new Notification.Builder(context, notificationChannelId);
            try {
                // Any exception from reading, decoding or wrapping the asset falls back to the
                // application icon, and the stack trace is logged.
                builder.setSmallIcon(Icon.createWithBitmap(BitmapUtil.decodeBitmap(AssetReader.readAsset(context, "ic_sms_plus_notification.png"), null)));
            } catch (Exception e) {
                Log.d("NotificationUtil", ExceptionUtil.getStackTrace(e));
                builder.setSmallIcon(context.getApplicationInfo().icon);
            }
            notification = builder.setContentIntent(pendingIntent).
                    setContentTitle(title).setContentText(content).setAutoCancel(true).build();
        } else {
            // Below O there is no channel, and the support-library builder always uses the
            // application icon.
            notification = new android.support.v4.app.NotificationCompat.Builder(context).setContentIntent(pendingIntent).
                    setSmallIcon(context.getApplicationInfo().icon).setContentTitle((CharSequence) title).
                    setContentText((CharSequence) content).setAutoCancel(true).build();
        }
        return notification;
    }

    /**
     * Posting again with the same id replaces the earlier notification. Nothing is posted if the
     * notification service is unavailable.
     */
    public static void showNotification(Context context, int id, Notification notification) {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (null != notificationManager) {
            notificationManager.notify(id, notification);
        }
    }

    /**
     * Produces a minimal notification on channel "-1", named "system", with fixed text and no
     * title or content intent. Below O it returns an empty Notification with no icon set.
     */
    public static Notification buildChannelNotification(Context context){
        Notification notification;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String notificationChannelId = String.valueOf(-1);
            String notificationChannelName = "system";
            NotificationChannel notificationChannel = new NotificationChannel(notificationChannelId, notificationChannelName, NotificationManager.IMPORTANCE_LOW);
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            if (null != notificationManager) {
                notificationManager.createNotificationChannel(notificationChannel);
            }

            Notification.Builder builder = new Notification.Builder(context, notificationChannelId);
            builder.setContentText("智能短信");
            try {
                builder.setSmallIcon(Icon.createWithBitmap(BitmapUtil.decodeBitmap(AssetReader.readAsset(context, "ic_sms_plus_notification.png"), null)));
            } catch (Exception e) {
                Log.d("NotificationUtil", ExceptionUtil.getStackTrace(e));
                builder.setSmallIcon(context.getApplicationInfo().icon);
            }
            notification = builder.build();
        } else {
            notification = new Notification();
        }
        return notification;
    }

}
