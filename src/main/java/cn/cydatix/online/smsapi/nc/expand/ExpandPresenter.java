/*
 * Gives the table card's presenter the ExpandView type and makes it the ExpandListener that
 * ExpandViewImpl registers on its expand arrow.
 */
package cn.cydatix.online.smsapi.nc.expand;

import android.content.Context;

import cn.cydatix.online.smsapi.nc.base.CardPresenter;
import cn.cydatix.online.smsapi.ui.widget.ExpandCollapseLayout;

/**
 * 高对齐表格卡片presenter层抽象类
 */
public abstract class ExpandPresenter extends CardPresenter<ExpandView> implements ExpandCollapseLayout.ExpandListener {
    public ExpandPresenter(Context context) {
        super(context);
    }
}
