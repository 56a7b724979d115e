package cn.cydatix.online.smsapi.entity;

import android.content.Context;
import android.widget.LinearLayout;

import cn.cydatix.online.smsapi.interfaces.ActionProcessor;
import cn.cydatix.online.smsapi.interfaces.LoadUrlCallback;
import cn.cydatix.online.smsapi.interfaces.Popup;
import cn.cydatix.online.smsapi.interfaces.SendMessageProxy;
import cn.cydatix.online.smsapi.interfaces.Shadow;
import cn.cydatix.online.smsapi.interfaces.Updatable;

/**
 * The card view the host places in its lists and popups. NCardViewHelper.obtainCardView makes it.
 */
public abstract class CardView extends LinearLayout implements Updatable, Popup, Shadow {
    public CardView(Context context) {
        super(context);
    }

    public abstract int getCardType();

    public abstract void setLoadUrlCallback(LoadUrlCallback callback);

    public abstract void setProcessResultListener(ActionProcessor.ProcessResultListener listener);

    public abstract void setSendMessageProxy(SendMessageProxy proxy);
}
