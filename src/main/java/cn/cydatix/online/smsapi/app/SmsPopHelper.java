/*
 * Process-wide singleton that decides whether an SMS card popup may be shown and posts its
 * notification, each step going through a pluggable implementation that falls back to a built-in
 * default. shouldShow refuses while the phone is full screen and only then asks the filter.
 * postNotification uses the set proxy or the default, which opens ConversationActivity from the
 * notification.
 */
package cn.cydatix.online.smsapi.app;

import android.app.Notification;
import android.content.Context;
import android.content.Intent;

import cn.cydatix.online.smsapi.entity.SmsCardData;
import cn.cydatix.online.util.NotificationHelper;

public class SmsPopHelper implements ISmsPopupFilter, ISmsCardNotificationProxy {

    /**
     * volatile is required by the double-checked locking in getInstance, so other threads never
     * see a partly constructed instance.
     */
    private static volatile SmsPopHelper instance = null;

    private ISmsPopupFilter popupFilter;
    private ISmsCardNotificationProxy notificationProxy;
    /**
     * Default filter allows every card.
     */
    private ISmsPopupFilter defaultPopupFilter = new ISmsPopupFilter() {
        @Override
        public boolean shouldShow(Context context, SmsCardData smsCardData) {
            return true;
        }
    };
    /**
     * Default proxy; it forwards to the outer private showConversationNotification.
     */
    private ISmsCardNotificationProxy defaultNotificationProxy = new ISmsCardNotificationProxy() {
        @Override
        public void postNotification(Context context, SmsCardData smsCardData, int notificationId, int conversationId) {
            showConversationNotification(context, smsCardData, notificationId, conversationId);
        }
    };

    private SmsPopHelper() {
    }

    private void showConversationNotification(Context context, SmsCardData smsCardData, int notificationId, int conversationId) {
        Intent intent = new Intent(context, ConversationActivity.class);
        // NEW_TASK is needed because the context may not be an activity; SINGLE_TOP and CLEAR_TOP
        // reuse an existing ConversationActivity and drop activities above it. The extra keys are
        // full literal strings that the receiving activities must read by the same names.
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("cn.cydatix.online.smsapi.app.MessageActivity.EXTRA_CONVERSATION_ID", conversationId);
        intent.putExtra("cn.cydatix.online.smsapi.app.MessageActivity.EXTRA_SERVER_PORT", smsCardData.getPort());
        intent.putExtra("cn.cydatix.online.smsapi.app.ConversationActivity.EXTRA_MODEL_ID", smsCardData.getModelId());
        intent.putExtra("cn.cydatix.online.smsapi.app.ConversationActivity.EXTRA_BACK_TO_CONVERSATION", true);
        intent.putExtra("cn.cydatix.online.smsapi.app.ConversationActivity.EXTRA_CLICK_NOTIFICATION", true);
        intent.putExtra("cn.cydatix.online.smsapi.app.ConversationActivity.EXTRA_IS_FRAUD", smsCardData.isFraud());
        intent.putExtra("cn.cydatix.online.smsapi.app.MessageActivity.EXTRA_SERVER_NAME", smsCardData.getServerName());
        Notification notification = NotificationHelper.buildNotification(context, notificationId, intent, smsCardData.getPort(), smsCardData.getSmsText());
        NotificationHelper.showNotification(context, notificationId, notification);

    }

    /**
     * Double-checked locking: the unsynchronised check avoids locking after creation, and the
     * second check stops two threads that both saw null from creating two instances.
     */
    public static SmsPopHelper getInstance() {
        if (instance == null) {
            synchronized (SmsPopHelper.class) {
                if (instance == null) {
                    instance = new SmsPopHelper();
                }
            }
        }
        return instance;
    }

    /**
     * Passing null restores the default, because postNotification checks for null on every call.
     */
    public void setNotificationProxy(ISmsCardNotificationProxy proxy) {
        this.notificationProxy = proxy;
    }

    public void setPopupFilter(ISmsPopupFilter filter) {
        this.popupFilter = filter;
    }

    @Override
    public boolean shouldShow(Context context, SmsCardData smsCardData) {
        // The full-screen check comes before any custom filter, so a custom filter cannot force a
        // popup while the phone is full screen.
        if (AppFullScreenUtil.isPhoneFullScreen(context)) {
            return false;
        }
        ISmsPopupFilter filterProxy = popupFilter != null ? popupFilter : defaultPopupFilter;
        return filterProxy.shouldShow(context, smsCardData);
    }

    @Override
    public void postNotification(Context context, SmsCardData smsCardData, int notificationId, int conversationId) {
        ISmsCardNotificationProxy notificationProxy = this.notificationProxy != null ? this.notificationProxy : defaultNotificationProxy;
        notificationProxy.postNotification(context, smsCardData, notificationId, conversationId);
    }
}
