/*
 * Stacks a TitleBar above a row holding a GradientProgressView and a remaining-amount label, with
 * margins and sizes from the ProgressStyle that ConfigLoader returns for 101. setProgress turns an
 * SmsProgress into a percentage for the bar and a label of the left amount plus its unit name;
 * setFirst picks the title's top margin.
 */
package cn.cydatix.online.smsapi.ui.widget;

import android.content.Context;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.cydatix.online.smsapi.entity.SmsProgress;
import cn.cydatix.online.smsapi.nc.config.ConfigLoader;
import cn.cydatix.online.smsapi.nc.config.ProgressStyle;

public class SmsProgressLayout extends LinearLayout {
	private TitleBar titleBar;
	private ProgressRow progressRow;
	private ProgressStyle style;

	public SmsProgressLayout(Context context) {
		super(context);
		style = (ProgressStyle) ConfigLoader.load(context, 101);
		setOrientation(VERTICAL);
		initViews();
	}

	private void initViews() {
		titleBar = new TitleBar(getContext());
		LinearLayout.LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		lp.setMargins(style.titleMarginLeft, style.titleMarginTop, style.titleMarginRight, style.titleMarginBottom);
		addView(titleBar, lp);
		progressRow = new ProgressRow(getContext());
		lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		lp.setMargins(style.rowMarginLeft, style.rowMarginTop, style.rowMarginRight, style.rowMarginBottom);
		addView(progressRow, lp);
	}

	public void setFirst(boolean first) {
		// The params are the LinearLayout.LayoutParams attached in initViews, so the cast holds;
		// setLayoutParams is called again so the new margin takes effect.
		LayoutParams lp = (LayoutParams) titleBar.getLayoutParams();
		lp.topMargin = first ? style.firstTopMargin : style.topMargin;
		titleBar.setLayoutParams(lp);
	}

	public void setProgress(SmsProgress smsProgress) {
		// The bar is filled by the left-over share of the total, so a fuller bar means more
		// remaining.
		int progress = (int) (smsProgress.getLeft() / smsProgress.getTotal() * 100);
		progressRow.setPercent(progress);
		String label = "剩余:" + smsProgress.getLeft() + smsProgress.getUnitName();
		progressRow.setLabelText(label);
	}

	public void setTitle(String title) {
		titleBar.setTitle(title);
	}

	/**
	 * 进度条所在行
	 */
	class ProgressRow extends LinearLayout {
		private GradientProgressView progressBar;
		private TextView label;

		public ProgressRow(Context context) {
			super(context);
			setOrientation(HORIZONTAL);
			setGravity(Gravity.CENTER_VERTICAL);
			progressBar = new GradientProgressView(context);
			// The bar gets the same barWidth and barHeight that GradientProgressView uses for its
			// own drawing rectangle.
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(style.barWidth, style.barHeight);
			lp.setMargins(style.barMarginLeft, 0, 0, 0);
			addView(progressBar, lp);
			label = new TextView(context);
			label.setTextColor(style.labelTextColor);
			label.setTextSize(style.labelTextSize);
			// The label takes the remaining width after the bar.
			lp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			lp.setMargins(style.labelMarginLeft, 0, 0, 0);
			addView(label, lp);
		}

		public void setPercent(int percent) {
			progressBar.setProgress(percent);
		}

		public void setLabelText(String text) {
			label.setText(text);
		}
	}
}
