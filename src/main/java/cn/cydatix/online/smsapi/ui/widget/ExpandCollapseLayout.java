/*
 * A clickable 70×28 dp toggle holding a text label and an ArrowView that flips between two states
 * on each click. In the collapsed state (STATE_MORE) the label shows moreText; a click calls
 * onMore on the listener first, then setStateMore turns the arrow up and switches to
 * STATE_RETRACT, so the label shows retractText. The next click does the reverse through onRetract
 * and setStateRetract.
 */
package cn.cydatix.online.smsapi.ui.widget;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.cydatix.online.util.DisplayUtil;

public class ExpandCollapseLayout extends LinearLayout implements View.OnClickListener {
	private static final int STATE_RETRACT = 0;
	private static final int STATE_MORE = 1;

	private ArrowView arrow;
	private TextView label;
	private int state;
	private String moreText;
	private String retractText;
	private ExpandListener listener;

	public ExpandCollapseLayout(Context context) {
		super(context);
		setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
		setLayoutParams(new LayoutParams(DisplayUtil.dpToPx(context, 70), DisplayUtil.dpToPx(context, 28)));
		state = STATE_MORE;
		setOnClickListener(this);
		moreText = "更多";
		retractText = "收起";
		label = new TextView(context);
		addView(label);
		updateLabel();
		arrow = new ArrowView(context);
		LayoutParams lp = new LayoutParams(DisplayUtil.dpToPx(context, 7), DisplayUtil.dpToPx(context, 7));
		lp.setMargins(DisplayUtil.dpToPx(context, 4), 0, DisplayUtil.dpToPx(context, 8), 0);
		addView(arrow, lp);
	}

	private void updateLabel() {
		switch (state) {
		case STATE_RETRACT:
			label.setText(retractText);
			break;
		case STATE_MORE:
			label.setText(moreText);
			break;
		}
	}

	public void setTexts(String retract, String more) {
		retractText = retract;
		moreText = more;
		updateLabel();
	}

	/**
	 * True once expanded, that is while the label offers retractText.
	 */
	public boolean getState() {
		return state == STATE_RETRACT;
	}

	@Override
	public void onClick(View v) {
		// The listener runs before the state changes, so inside onMore or onRetract getState still
		// reports the old state.
		if (state == STATE_MORE) {
			if (listener != null) {
				listener.onMore();
			}
			setStateMore(true);
		} else {
			if (listener != null) {
				listener.onRetract();
			}
			setStateRetract(true);
		}
	}

	public void setColor(int color) {
		label.setTextColor(color);
		arrow.setColor(color);
	}

	public void setStateChangedListener(ExpandListener listener) {
		this.listener = listener;
	}

	/**
	 * Named for the action just taken: it leaves the view in the expanded state, with the retract
	 * text shown.
	 */
	public void setStateMore(boolean animated) {
		arrow.setOrientationUp(animated);
		state = STATE_RETRACT;
		updateLabel();
	}

	public void setStateRetract(boolean animated) {
		arrow.setOrientationDown(animated);
		state = STATE_MORE;
		updateLabel();
	}

	public void setTextSize(float sp) {
		label.setTextSize(sp);
	}

	public interface ExpandListener {
		public void onMore();

		public void onRetract();
	}
}
