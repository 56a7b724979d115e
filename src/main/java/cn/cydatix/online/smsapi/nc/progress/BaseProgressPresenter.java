package cn.cydatix.online.smsapi.nc.progress;

import android.content.Context;

import cn.cydatix.online.smsapi.nc.base.CardPresenter;
import cn.cydatix.online.smsapi.ui.widget.ExpandCollapseLayout;

/**
 * Progress card presenter base; it also receives the header's expand and collapse events.
 */
public abstract class BaseProgressPresenter extends CardPresenter<ProgressListView> implements ExpandCollapseLayout.ExpandListener {
    public BaseProgressPresenter(Context context) {
        super(context);
    }
}
