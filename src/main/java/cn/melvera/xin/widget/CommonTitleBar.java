package cn.melvera.xin.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * Title bar whose left, centre and right views are its XML children tagged "left", "center" and
 * "right" (see res/layout/common_title_bar.xml).
 */
public class CommonTitleBar extends RelativeLayout {

    public CommonTitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public View getLeftCustomView() {
        return findViewWithTag("left");
    }

    public View getCenterCustomView() {
        return findViewWithTag("center");
    }

    public View getRightCustomView() {
        return findViewWithTag("right");
    }

    public TextView getCenterTextView() {
        return (TextView) getCenterCustomView();
    }
}
