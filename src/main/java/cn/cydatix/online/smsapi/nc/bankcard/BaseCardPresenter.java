/*
 * Fixes the generic card presenter to BankCardView, so bank card presenters get that view type.
 */
package cn.cydatix.online.smsapi.nc.bankcard;

import android.content.Context;

import cn.cydatix.online.smsapi.nc.base.CardPresenter;

public abstract class BaseCardPresenter extends CardPresenter<BankCardView> {

    public BaseCardPresenter(Context context) {
        super(context);
    }
}
