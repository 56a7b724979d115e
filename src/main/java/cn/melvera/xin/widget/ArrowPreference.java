/*
 * Builds a settings row as a compound view: a title with an optional arrow, separator, switch,
 * summary, sub-summary and red badge. Each constructor delegates to the three-argument one. That
 * constructor reads the XML attributes into the boolean fields and only then inflates the layout
 * into itself, so readAttributes must run first. After construction the setters look the children
 * up again by id. The visibility of the summary and sub-summary is fixed by the attributes, so
 * setting their text does not show them.
 */
package cn.melvera.xin.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.melvera.xin.R;

import com.suke.widget.SwitchButton;

public class ArrowPreference extends RelativeLayout {
	private String title;
	private boolean hideSeparateLine;
	private boolean hideArrow;
	private boolean showSwitch;
	private boolean showSummary;
	private boolean showRedBadge;
	private boolean showSubSummary;

	public ArrowPreference(Context context) {
		this(context, null, 0);
	}

	public ArrowPreference(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public ArrowPreference(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		readAttributes(attrs);
		inflateLayout();
	}

	/**
	 * Inflating with this as root attaches the layout's children to this RelativeLayout and
	 * returns this view, so v.findViewById searches this row.
	 */
	private void inflateLayout() {
		View v = LayoutInflater.from(getContext()).inflate(R.layout.arrow_preference_layout,this);

		TextView itemText = v.findViewById(R.id.item_text);
		itemText.setText(title);
		// The hide flags map true to GONE, while the show flags further down map true to VISIBLE.
		v.findViewById(R.id.right_arrow).setVisibility(hideArrow ? GONE : VISIBLE);
		v.findViewById(R.id.separate_line).setVisibility(hideSeparateLine ? GONE : VISIBLE);
		SwitchButton switchButton = v.findViewById(R.id.switch_button);
		switchButton.setVisibility(showSwitch ? VISIBLE : GONE);

		TextView summary = v.findViewById(R.id.summary);
		summary.setVisibility(showSummary ? VISIBLE : GONE);

		ImageView redBadge = v.findViewById(R.id.red_badge);
		redBadge.setVisibility(showRedBadge ? VISIBLE : GONE);

		TextView subSummary = v.findViewById(R.id.sub_summary);
		subSummary.setVisibility(showSubSummary ? VISIBLE : GONE);
	}

	private void readAttributes(AttributeSet attrs) {
		TypedArray array = getContext().obtainStyledAttributes(attrs, R.styleable.ArrowPreference);
		// A missing boolean falls back to false, which shows the arrow and the line and hides
		// everything else.
		title = array.getString(R.styleable.ArrowPreference_titleText);
		hideSeparateLine = array.getBoolean(R.styleable.ArrowPreference_hideSeparateLine,false);
		hideArrow = array.getBoolean(R.styleable.ArrowPreference_hideArrow,false);
		showSwitch = array.getBoolean(R.styleable.ArrowPreference_showSwitch,false);
		showSummary = array.getBoolean(R.styleable.ArrowPreference_showSummary,false);
		showRedBadge = array.getBoolean(R.styleable.ArrowPreference_showRedBadge,false);
		showSubSummary = array.getBoolean(R.styleable.ArrowPreference_showSubSummary,false);
		// The TypedArray must be recycled after use; every value has already been copied into a
		// field by this point.
		array.recycle();
	}

	/**
	 * Returns the row's switch so callers can read it or attach a listener; it stays hidden unless
	 * showSwitch was set.
	 */
	public SwitchButton getSwitchButton() {
		return findViewById(R.id.switch_button);
	}

	/**
	 * Overrides the showRedBadge attribute at runtime.
	 */
	public void setBadgeVisibility(boolean visible) {
		ImageView redBadge = findViewById(R.id.red_badge);
		redBadge.setVisibility(visible ? VISIBLE : GONE);
	}

	public void setSubSummary(String text) {
		TextView subSummary = findViewById(R.id.sub_summary);
		subSummary.setText(text);
	}

	/**
	 * color is a resolved color value, not a resource id.
	 */
	public void setSubSummaryColor(int color) {
		TextView subSummary = findViewById(R.id.sub_summary);
		subSummary.setTextColor(color);
	}

	public void setSummary(String summaryText) {
		TextView summary = findViewById(R.id.summary);
		summary.setText(summaryText);
	}
}
