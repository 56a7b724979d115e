/*
 * Implements ISmsCardNotificationProxy by turning an SMS card into a notification that opens
 * MessageActivity for the card's conversation.
 */
package cn.melvera.xin.sms;

import android.content.Context;
import android.content.Intent;

import cn.cydatix.online.smsapi.app.ISmsCardNotificationProxy;
import cn.cydatix.online.smsapi.entity.SmsCardData;
import cn.melvera.xin.MessageActivity;
import cn.melvera.xin.util.NotificationHelper;

public class SmsNotificationProxy implements ISmsCardNotificationProxy {
  @Override public void postNotification(Context context, SmsCardData smsCardData,
      int threadId, int conversationId) {
    Intent intent = new Intent(context, MessageActivity.class);
    // CLEAR_TOP with SINGLE_TOP reuses a MessageActivity already on top instead of stacking a new
    // one. NEW_TASK is needed because this context need not be an Activity.
    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
        | Intent.FLAG_ACTIVITY_SINGLE_TOP
        | Intent.FLAG_ACTIVITY_NEW_TASK);
    intent.putExtra("cn.melvera.xin.MessageActivity.EXTRA_CONVERSATION_ID", conversationId);
    intent.putExtra("cn.melvera.xin.MessageActivity.EXTRA_SERVER_PORT", smsCardData.getPort());
    intent.putExtra("cn.melvera.xin.MessageActivity.EXTRA_SERVER_NAME", smsCardData.getServerName());
    intent.putExtra("cn.melvera.xin.MessageActivity.EXTRA_REFRESHING", true);
    // threadId goes to both the build and the show call, along with the card's port and SMS text.
    NotificationHelper.showNotification(context, threadId,
        NotificationHelper.createNotification(context, threadId, intent,
            smsCardData.getPort(), smsCardData.getSmsText()));
  }
}
