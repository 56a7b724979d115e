/*
 * Ties the card presenter to an ExpandView and requires the toggle listener, which
 * ExpandContentView casts its presenter to when it registers it.
 */
package cn.cydatix.online.smsapi.nc.expand3;

import android.content.Context;

import cn.cydatix.online.smsapi.nc.base.CardPresenter;
import cn.cydatix.online.smsapi.ui.widget.ExpandCollapseLayout;

public abstract class ExpandPresenterBase extends CardPresenter<ExpandView> implements ExpandCollapseLayout.ExpandListener{
    public ExpandPresenterBase(Context context) {
        super(context);
    }
}
