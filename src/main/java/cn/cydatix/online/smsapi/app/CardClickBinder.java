/*
 * Wires the tagged child views of a card to navigation: the service and logo views open the
 * conversation screen, the two help views open the message menu, and the save view opens the
 * shortcut popup for a result. Each target method starts its activity and then enqueues a
 * StatEvent carrying the card's port and model id, with its own event code per target. Views
 * missing from a card are skipped, so a card layout may carry any subset of the five tags.
 */
package cn.cydatix.online.smsapi.app;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import cn.cydatix.online.smsapi.LogManager;
import cn.cydatix.online.smsapi.StatEvent;
import cn.cydatix.online.smsapi.entity.CardView;
import cn.cydatix.online.smsapi.entity.SmsCardData;

/**
 * 卡片点击事件绑定
 */
class CardClickBinder {

    /**
     * 绑定卡片内所有点击事件
     */
    static void bindClickListeners(final Context context, final SmsCardData data, CardView cardView) {
        // 点击公众号入口
        View serverView = cardView.findViewWithTag("SERVER");
        // The listeners capture context and data at bind time. A click after the card shows other
        // data still uses the values given here unless bindClickListeners runs again.
        if (serverView != null) {
            serverView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openConversation(context, data);
                }
            });
        }

        // 点击头像
        View logoView = cardView.findViewWithTag("LOGO");
        if (logoView != null) {
            logoView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openConversation(context, data);
                }
            });
        }

        // 点击 help 文字
        View helpTextView = cardView.findViewWithTag("HELP_TV");
        if (helpTextView != null) {
            helpTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openMessageMenu(context, data);
                }
            });
        }

        // 点击 help 图标
        View helpIconView = cardView.findViewWithTag("HELP_IV");
        if (helpIconView != null) {
            helpIconView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openMessageMenu(context, data);
                }
            });
        }

        // 点击保存
        View saveView = cardView.findViewWithTag("SAVE");
        if (saveView != null) {
            saveView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openShortcutPopup(context, data);
                }
            });
        }
    }

    /**
     * 跳转到独立会话页面
     */
    private static void openConversation(Context context, SmsCardData data) {
        Intent intent = new Intent(context, ConversationActivity.class);
        // CLEAR_TOP with SINGLE_TOP reuses a ConversationActivity already in the task instead of
        // stacking another, and NEW_TASK lets a non-Activity context start it.
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("cn.cydatix.online.smsapi.app.MessageActivity.EXTRA_SERVER_PORT", data.getPort());//端口号
        intent.putExtra("cn.cydatix.online.smsapi.app.ConversationActivity.EXTRA_BACK_TO_CONVERSATION", true);
        intent.putExtra("cn.cydatix.online.smsapi.app.MessageActivity.EXTRA_SERVER_NAME", data.getServerName());//公众号名称
        intent.putExtra("cn.cydatix.online.smsapi.app.ConversationActivity.EXTRA_IS_FRAUD", data.isFraud());// 是否防诈骗
        context.startActivity(intent);

        // 统计
        StatEvent statEvent = new StatEvent(context, 53);
        statEvent.setPort(data.getPort());
        // Concatenating with an empty string turns the model id into its string form for the
        // event.
        statEvent.setModelId(data.getModelId() + "");
        LogManager.enqueue(context, statEvent);
    }

    /**
     * 跳转到消息操作菜单页面
     */
    private static void openMessageMenu(Context context, SmsCardData data) {
        // No extras are set, so the menu activity receives nothing about the card; only the
        // statistics event records its port and model id.
        Intent intent = new Intent(context, MessageMenuActivity.class);
        context.startActivity(intent);

        // 统计
        StatEvent statEvent = new StatEvent(context, 45);
        statEvent.setPort(data.getPort());
        statEvent.setModelId(data.getModelId() + "");
        LogManager.enqueue(context, statEvent);
    }

    /**
     * 跳转到快捷方式弹窗
     */
    private static void openShortcutPopup(Context context, SmsCardData data) {
        // The context must be an Activity here or the cast throws ClassCastException. The popup's
        // result returns to that activity's onActivityResult with request code 100.
        Intent intent = new Intent(context, ShortCutPopupActivity.class);
        ((Activity) context).startActivityForResult(intent,
                100);

        // 统计
        StatEvent statEvent = new StatEvent(context, 46);
        statEvent.setPort(data.getPort());
        statEvent.setModelId(data.getModelId() + "");
        LogManager.enqueue(context, statEvent);
    }
}
