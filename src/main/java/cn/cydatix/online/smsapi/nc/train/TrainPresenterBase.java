/*
 * Binds the card presenter to a TrainInfoView, so subclasses get a typed view.
 */
package cn.cydatix.online.smsapi.nc.train;

import android.content.Context;

import cn.cydatix.online.smsapi.nc.base.CardPresenter;

public abstract class TrainPresenterBase extends CardPresenter<TrainInfoView> {
    public TrainPresenterBase(Context context) {
        super(context);
    }
}
