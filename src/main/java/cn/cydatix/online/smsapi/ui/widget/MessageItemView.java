/*
 * Builds a vertical list item with a TitleBar above a TextView, taking text colour, text size and
 * all margins from the ItemStyle loaded at construction. setFirst swaps only the title's top
 * margin between the style's first-item and other-item values.
 */
package cn.cydatix.online.smsapi.ui.widget;

import android.content.Context;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.cydatix.online.smsapi.nc.config.ConfigLoader;
import cn.cydatix.online.smsapi.nc.config.ItemStyle;
import cn.cydatix.online.smsapi.nc.util.TextFormatter;

/**
 * 信息列表的一项
 */
public class MessageItemView extends LinearLayout {

	private TitleBar mTitleView;

	private TextView mContentView;

	private ItemStyle mStyle;

	public MessageItemView(Context context) {
		super(context);
		// mStyle must be loaded before initViews, which reads its margins and text settings.
		mStyle = (ItemStyle) ConfigLoader.load(context, 102);
		setOrientation(VERTICAL);
		initViews();
	}

	private void initViews() {
		mTitleView = new TitleBar(getContext());
		LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		lp.setMargins(mStyle.titleMarginLeft, mStyle.titleMarginTop,
				mStyle.titleMarginRight, mStyle.titleMarginBottom);
		addView(mTitleView, lp);

		mContentView = new TextView(getContext());
		mContentView.setTextColor(mStyle.textColor);
		mContentView.setTextSize(mStyle.textSize);
		LayoutParams lp2 = new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);

		lp2.setMargins(mStyle.contentMarginLeft, mStyle.contentMarginTop,
				mStyle.contentMarginRight, mStyle.contentMarginBottom);
		addView(mContentView, lp2);
	}

	public void setContent(String content) {
		mContentView.setText(content);
		// Styling runs after setText so the formatter works on the new content.
		TextFormatter.applyStyle(mContentView);
	}

	public void setFirst(boolean first){
		// Reuses the params set in initViews, so the title's other margins stay as configured.
		LayoutParams lp =(LayoutParams) mTitleView.getLayoutParams();
		lp.topMargin = first ? mStyle.firstTopMargin : mStyle.otherTopMargin;
		mTitleView.setLayoutParams(lp);
	}

	public void setTitle(String title) {
		mTitleView.setTitle(title);
	}
}
