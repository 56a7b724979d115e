/*
 * Gives the validity card's presenter the ValidityView type and makes it the click listener for
 * the arrow that ValidityViewImpl builds.
 */
package cn.cydatix.online.smsapi.nc.validity;

import android.content.Context;
import android.view.View;

import cn.cydatix.online.smsapi.nc.base.CardPresenter;

public abstract class ValidityPresenter extends CardPresenter<ValidityView> implements View.OnClickListener {

    public ValidityPresenter(Context context) {
        super(context);
    }
}
