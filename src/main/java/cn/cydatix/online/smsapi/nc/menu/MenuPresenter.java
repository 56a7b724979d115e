/*
 * Declares the presenter contract for a card's menu strip. Callers inject the URL-loading
 * callback, the result listener and the message-sending proxy, and MenuView reports each button
 * click through dispatchMenuAction. The constructor and dispatchMenuAction are package-private, so
 * implementations and callers of dispatch stay in this package.
 */
package cn.cydatix.online.smsapi.nc.menu;

import android.content.Context;

import cn.cydatix.online.smsapi.entity.Menu;
import cn.cydatix.online.smsapi.interfaces.ActionProcessor;
import cn.cydatix.online.smsapi.interfaces.LoadUrlCallback;
import cn.cydatix.online.smsapi.interfaces.SendMessageProxy;
import cn.cydatix.online.smsapi.nc.base.CardPresenter;
import cn.cydatix.online.smsapi.nc.base.CardView;

public abstract class MenuPresenter extends CardPresenter<CardView> {
	MenuPresenter(Context context) {
		super(context);
	}

	public abstract void setProcessResultListener(ActionProcessor.ProcessResultListener resultListener);

	public abstract void setLoadUrlCallback(LoadUrlCallback loadUrlCallback);

	abstract void dispatchMenuAction(Menu menu, String port, int modelId);

	public abstract void setSendMessageProxy(SendMessageProxy sendMessageProxy);
}
