/*
 * Builds the sender card's fixed-width vertical layout: sender line, subject line, a dotted
 * divider and the info line, styled from a config loaded in buildContent. createView reads
 * styleConfig, so buildContent must have run first. The setters only change text and visibility on
 * the views createView made. SenderCard.onUpdate sets all of them on each update, so refresh has
 * nothing to reset.
 */
package cn.cydatix.online.smsapi.nc.sender;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.cydatix.online.smsapi.nc.base.BasePopup;
import cn.cydatix.online.smsapi.nc.base.CardPresenter;
import cn.cydatix.online.smsapi.nc.config.ConfigLoader;
import cn.cydatix.online.smsapi.nc.util.TextFormatter;
import cn.cydatix.online.smsapi.ui.widget.DotPatternView;
import cn.cydatix.online.util.DisplayUtil;

public class SenderInfoViewImpl extends BasePopup implements SenderInfoView {
	private TextView senderView;
	private TextView subjectView;
	private TextView infoView;
	private View infoDivider;
	private SenderStyleConfig styleConfig;

	public SenderInfoViewImpl(Context context, CardPresenter presenter) {
		super(context, presenter);
	}

	private void addMarginedView(ViewGroup parent, View child, int left, int top, int right, int bottom) {
		// The dotted divider spans the full width, while text views wrap their content. Margins
		// apply in both cases.
		if (child instanceof DotPatternView) {
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			lp.setMargins(left, top, right, bottom);
			parent.addView(child, lp);
			return;
		}

		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		lp.setMargins(left, top, right, bottom);
		parent.addView(child, lp);
	}

	private void applyTextStyle(TextView textView, String color, int size) {
		// Passing -1 and null skips the line-limit and ellipsize steps.
		applyTextStyleLines(textView, color, size, -1, null);
	}

	private void applyTextStyleLines(TextView textView, String color, int size, int maxLine, TextUtils.TruncateAt ellipsize) {
		textView.setTextColor(Color.parseColor(color));
		textView.setTextSize(size);
		if (maxLine != -1) {
			senderView.setMaxLines(maxLine);
		}
		if (ellipsize != null) {
			senderView.setEllipsize(ellipsize);
		}
	}

	@Override
	protected void buildContent() {
		styleConfig = (SenderStyleConfig) ConfigLoader.load(context, 5);
	}

	@Override
	public void setSenderVisibility(int visibility) {
		senderView.setVisibility(visibility);
	}

	@Override
	public void setSenderText(String senderDesp) {
		senderView.setText(senderDesp);
	}

	@Override
	public void refresh() {

	}

	@Override
	public void setSubjectVisibility(int visibility) {
		subjectView.setVisibility(visibility);
	}

	@Override
	public void setSubjectText(String text) {
		subjectView.setText(text);
		TextFormatter.apply(subjectView);
	}

	@Override
	public void setInfoVisibility(int visibility) {
		infoView.setVisibility(visibility);
		// Divider and info line share visibility, so hiding the info line also hides its divider.
		infoDivider.setVisibility(visibility);
	}

	@Override
	public void setInfoText(String text) {
		infoView.setText(text);
	}

	@Override
	public View createView() {
		LinearLayout ll = new LinearLayout(context);
		ll.setOrientation(LinearLayout.VERTICAL);
		ll.setPadding(0, 0, 0, styleConfig.layoutPaddingBottom);
		// Width is the card-width constant converted from dp to pixels; height follows the
		// content.
		ll.setLayoutParams(new LinearLayout.LayoutParams(DisplayUtil.dpToPx(context, ConfigLoader.CARD_WIDTH),
				LinearLayout.LayoutParams.WRAP_CONTENT));

		senderView = new TextView(context);
		// The sender line is limited to one line with an ellipsis at the end, while subject and
		// info use the plain style without limits.
		applyTextStyleLines(senderView, styleConfig.senderColor, styleConfig.senderTextSize, 1, TextUtils.TruncateAt.END);
		addMarginedView(ll, senderView, styleConfig.senderMarginLeft,
				styleConfig.senderMarginTop,
				styleConfig.senderMarginRight, 0);

		subjectView = new TextView(context);
		applyTextStyle(subjectView, styleConfig.subjectColor, styleConfig.subjectTextSize);
		addMarginedView(ll, subjectView, styleConfig.subjectMarginLeft,
				styleConfig.subjectMarginTop,
				styleConfig.subjectMarginRight, 0);

		infoDivider = new DotPatternView(context);
		// No side margins, so the divider runs edge to edge.
		addMarginedView(ll, infoDivider, 0, styleConfig.dividerMarginTop, 0, 0);

		infoView = new TextView(context);
		applyTextStyle(infoView, styleConfig.infoColor, styleConfig.infoTextSize);
		addMarginedView(ll, infoView, styleConfig.infoMarginLeft,
				styleConfig.infoMarginTop,
				styleConfig.infoMarginRight, 0);

		return ll;
	}
}
