package cn.cydatix.online.smsapi.ui.widget;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.cydatix.online.util.DisplayUtil;

/**
 * A grey dot followed by a one-line title, heading a block of a progress or message card.
 */
public class TitleBar extends LinearLayout {
	private TextView titleView;

	public TitleBar(Context context) {
		super(context);
		setOrientation(HORIZONTAL);
		setGravity(Gravity.CENTER_VERTICAL);
		int size = DisplayUtil.dpToPx(context, 4);
		LayoutParams dotParams = new LayoutParams(size, size);
		dotParams.rightMargin = DisplayUtil.dpToPx(context, 6);
		addView(new CircleView(context), dotParams);
		titleView = new TextView(context);
		titleView.setTextColor(Color.parseColor("#333333"));
		titleView.setTextSize(14);
		titleView.setSingleLine(true);
		addView(titleView);
	}

	public void setTitle(String title) {
		titleView.setText(title);
	}
}
