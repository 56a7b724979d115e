/*
 * Presenter base that binds sender cards to a SenderInfoView; it adds nothing beyond
 * CardPresenter.
 */
package cn.cydatix.online.smsapi.nc.sender;

import android.content.Context;

import cn.cydatix.online.smsapi.nc.base.CardPresenter;

public abstract class SenderInfoPresenter extends CardPresenter<SenderInfoView> {
	public SenderInfoPresenter(Context context) {
		super(context);
	}
}
