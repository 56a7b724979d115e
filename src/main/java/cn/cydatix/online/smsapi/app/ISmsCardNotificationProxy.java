package cn.cydatix.online.smsapi.app;

import android.content.Context;

import cn.cydatix.online.smsapi.entity.SmsCardData;

/**
 * Posts the notification for a new card; the host may replace the SDK's default.
 */
public interface ISmsCardNotificationProxy {
    void postNotification(Context context, SmsCardData smsCardData, int notificationId, int conversationId);
}
