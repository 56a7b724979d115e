package cn.melvera.xin.widget;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;

/** A vertical LinearLayoutManager whose scrolling can be switched off, e.g. while a row is swiped. */
public class ScrollControlLayoutManager extends LinearLayoutManager implements ScrollControl {
    private boolean scrollEnable = true;

    public ScrollControlLayoutManager(Context context) {
        super(context);
    }

    @Override
    public void setScrollEnable(boolean scrollable) {
        scrollEnable = scrollable;
    }

    @Override
    public boolean canScrollVertically() {
        return scrollEnable && super.canScrollVertically();
    }
}
