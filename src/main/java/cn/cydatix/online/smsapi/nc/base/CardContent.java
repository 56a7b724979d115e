package cn.cydatix.online.smsapi.nc.base;

import android.view.View;

import cn.cydatix.online.smsapi.interfaces.Popup;

/**
 * View side of a card part: createView builds the view once, getView returns it.
 */
public interface CardContent extends Popup, Refreshable {
    View getView();

    View createView();
}
