/*
 * Base for card presenters over a CardCallback view; subclasses wire click listeners into the view
 * and report whether it is checked.
 */
package cn.cydatix.online.smsapi.nc.card.panel;

import android.content.Context;

import cn.cydatix.online.smsapi.nc.base.CardCallback;
import cn.cydatix.online.smsapi.nc.base.CardPresenter;

public abstract class BaseCardPanel extends CardPresenter<CardCallback> {

	BaseCardPanel(Context context) {
		super(context);
	}

	public abstract void bindListener(CardCallback.ClickListener clickListener);

	public abstract boolean isChecked();

}
