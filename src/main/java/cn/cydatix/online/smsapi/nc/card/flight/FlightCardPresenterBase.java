/*
 * Fixes the presenter's view type to FlightCardView and adds nothing else.
 */
package cn.cydatix.online.smsapi.nc.card.flight;

import android.content.Context;

import cn.cydatix.online.smsapi.nc.base.CardPresenter;

public abstract class FlightCardPresenterBase extends CardPresenter<FlightCardView> {
    public FlightCardPresenterBase(Context context) {
        super(context);
    }
}
