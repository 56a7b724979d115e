/*
 * Builds the coupon card body as a RelativeLayout: the validity label and date share the top row,
 * a centered title sits below them, then a dotted divider, then a container holding the content
 * text and an expand/collapse toggle. createView and the two measuring methods read the style and
 * animation config that buildContent stores in fields. The presenter then drives the view. It sets
 * the texts, measures the content at animConfig.contentWidth, caps its lines and resizes it
 * through animateContentHeight. Toggle events go straight to the presenter, which createView casts
 * to ExpandCollapseLayout.ExpandListener.
 */
package cn.cydatix.online.smsapi.nc.coupon;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.cydatix.online.smsapi.nc.base.BasePopup;
import cn.cydatix.online.smsapi.nc.base.CardPresenter;
import cn.cydatix.online.smsapi.nc.config.AnimConfig;
import cn.cydatix.online.smsapi.nc.config.ConfigLoader;
import cn.cydatix.online.smsapi.nc.util.GradientFactory;
import cn.cydatix.online.smsapi.nc.util.TextFormatter;
import cn.cydatix.online.smsapi.ui.widget.DottedLineView;
import cn.cydatix.online.smsapi.ui.widget.ExpandCollapseLayout;
import cn.cydatix.online.smsapi.ui.widget.MultiLineTextView;
import cn.cydatix.online.util.DisplayUtil;

public class CouponLayout extends BasePopup implements CouponView {
	private TextView titleView;// 标题文本框
	private TextView contentView;// 正文内容文本框
	private ExpandCollapseLayout toggleView;// 展开收起视图
	private CouponStyle style;// 样式
	private AnimConfig animConfig;// 动画配置
	private LinearLayout contentContainer;// 为圆角提供背景容器
	private TextView validLabel,validDateView;// 有效期
	private DottedLineView dividerView;// 分割标题与内容的带洞线条

	public CouponLayout(Context context, CardPresenter trigger) {
		super(context, trigger);
	}

	/**
	 * Creates new RelativeLayout params and replaces whatever params the view had. Each rule is
	 * either a pair {verb, anchorId}, passed to addRule(verb, anchor), or a single {verb} for a
	 * parent-relative rule. Null rules are skipped. The bottom margin is not set here, so it keeps
	 * its default of 0.
	 */
	private void applyLayoutWithMargins(View v, int width, int height,
			int marginLeft, int marginTop, int marginRight, int[]... rules) {
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				width, height);
		// A call made with (int[]) null arrives as an array holding one null element, not as a
		// null array. That is why each element is null-checked rather than rules itself.
		for (int[] rule : rules) {
			if (rule != null) {
				if (rule.length > 1)
					params.addRule(rule[0], rule[1]);
				else
					params.addRule(rule[0]);
			}
		}
		params.leftMargin = marginLeft;
		params.topMargin = marginTop;
		params.rightMargin = marginRight;
		v.setLayoutParams(params);
	}

	private void applyLayout(View v, int width, int height, int[]... rules) {
		applyLayoutWithMargins(v, width, height, 0, 0, 0, rules);
	}

	/**
	 * Assigns the id that sibling rules refer to, then colors and sizes the text. The two type
	 * checks are independent rather than else-if. Color.parseColor throws IllegalArgumentException
	 * on a malformed string, so a bad style color fails during createView. setTextSize with a
	 * plain number is taken in scaled-pixel units.
	 */
	private void styleText(View v, int id, String color, int textSize) {
		v.setId(id);
		if (v instanceof TextView) {
			((TextView) v).setTextColor(Color.parseColor(color));
			((TextView) v).setTextSize(textSize);
		}
		if (v instanceof MultiLineTextView) {
			((MultiLineTextView) v).setTextColor(Color.parseColor(color));
			((MultiLineTextView) v).setTextSize(textSize);
		}
	}

	/**
	 * 加载样式
	 */
	@Override
	protected void buildContent() {
		// Must be loaded before createView, which reads the style fields.
		style = (CouponStyle) ConfigLoader.load(context,
				99);
		animConfig = (AnimConfig) ConfigLoader.load(context, 0);
	}

	@Override
	public View createView() {
		/** 根布局 **/
		RelativeLayout layout = new RelativeLayout(context);
		// No rule is passed, so the root gets only full width and wrapping height.
		applyLayout(layout, RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT, (int[]) null);

		/** 生效期标题文本 **/
		validLabel = new TextView(context);
		// The label is pinned to the parent's left edge. styleText gives it id 5, which is the
		// anchor for the date (RIGHT_OF 5) and the title (BELOW 5).
		applyLayoutWithMargins(validLabel, RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT, style.validLabelMarginLeft, style.validLabelMarginTop, 0,
				new int[] { RelativeLayout.ALIGN_PARENT_LEFT });
		validLabel.setText("有效期：");
		// Without font padding the text box hugs the glyphs, so the configured top margin is the
		// visible offset.
		validLabel.setIncludeFontPadding(false);
		styleText(validLabel, 5, style.validLabelColor, style.validLabelSize);
		layout.addView(validLabel);

		/** 显示有效期日期 **/
		validDateView = new TextView(context);
		validDateView.setIncludeFontPadding(false);
		validDateView.setMaxLines(1);
		// RIGHT_OF 5 puts the date directly after the label on the same row. Its top margin comes
		// from its own style value, so it can be aligned to the label separately.
		applyLayoutWithMargins(validDateView, RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT, 0, style.validDateMarginTop, 0,
				new int[] { RelativeLayout.RIGHT_OF, 5 });
		styleText(validDateView, 1, style.validDateColor, style.validDateSize);
		layout.addView(validDateView);

		/** 主标题 **/
		titleView = new TextView(context);
		// The title is centered horizontally and placed BELOW 5, the validity label. The presenter
		// hides that row with INVISIBLE, which keeps the label's space, so the title does not move
		// up.
		applyLayoutWithMargins(titleView, RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT, style.titleMarginLeft, style.titleMarginTop, style.titleMarginRight,
				new int[] { RelativeLayout.CENTER_HORIZONTAL }, new int[] { RelativeLayout.BELOW, 5 });
		styleText(titleView, 2, style.titleColor, style.titleSize);
		titleView.setGravity(Gravity.CENTER);
		titleView.setMaxLines(1);
		layout.addView(titleView);

		/** 内容视图的分割线 **/
		dividerView = new DottedLineView(context);
		// Full width and 12 dp tall, placed BELOW 2 (the title). It gets id 4 so the content
		// container can anchor below it. The 1 dp dot radius, the 2 dp spacing and the #f1f1f1
		// color are fixed here, not read from the style.
		applyLayoutWithMargins(dividerView, RelativeLayout.LayoutParams.MATCH_PARENT,
				DisplayUtil.dpToPx(context, 12), 0, style.dividerMarginTop, 0,
				new int[] { RelativeLayout.BELOW, 2 });
		dividerView.setId(4);
		dividerView.setRadius(DisplayUtil.dpToPx(context, 1));
		dividerView.setDistance(DisplayUtil.dpToPx(context, 2));
		dividerView.setColor(Color.parseColor("#f1f1f1"));
		layout.addView(dividerView);

		/** 为圆角背景提供的容器 **/
		contentContainer = new LinearLayout(context);
		// The container is anchored BELOW 4, the divider. This flat background is later swapped by
		// setRoundedBackground, which picks either a shaped drawable or the same flat color.
		applyLayout(contentContainer, RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				new int[] { RelativeLayout.BELOW, 4 });
		
		contentContainer.setBackgroundColor(Color.parseColor(style.backgroundColor));
		contentContainer.setOrientation(LinearLayout.VERTICAL);
		// In a vertical LinearLayout, END gravity pushes narrower children to the end edge. The
		// content text fills the width, so only the wrapping toggle visibly moves right.
		contentContainer.setGravity(Gravity.END);
		layout.addView(contentContainer);

		/** 具体内容 **/
		contentView = new TextView(context);
		applyLayout(contentView, RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT, (int[]) null);
		// The extra 4 dp between lines is part of the measured height that getContentHeight
		// returns.
		contentView.setLineSpacing(DisplayUtil.dpToPx(context, 4), 1);
		// Once a max-lines cap applies, the last visible line ends in an ellipsis instead of being
		// cut off.
		contentView.setEllipsize(TextUtils.TruncateAt.END);
		contentView.setPadding(style.contentPaddingLeft, style.contentPaddingTop, style.contentPaddingRight, style.contentPaddingBottom);
		contentView.setTextSize(style.contentTextSize);
		contentView.setTextColor(Color.parseColor(style.contentColor));
		contentContainer.addView(contentView);

		/** 展开收起图标 **/
		toggleView = new ExpandCollapseLayout(context);
		LinearLayout.LayoutParams toggleParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		toggleView.setLayoutParams(toggleParams);
		toggleView.setTexts("收起", "更多");
		toggleView.setTextSize(12);
		toggleView.setPadding(DisplayUtil.dpToPx(context, 10),
				DisplayUtil.dpToPx(context, 0),
				DisplayUtil.dpToPx(context, 7),
				DisplayUtil.dpToPx(context, 15));
		// The cast throws ClassCastException unless the presenter given to the constructor
		// implements ExpandListener. CouponPresenterBase does, so the toggle's state changes reach
		// the coupon presenter.
		toggleView.setStateChangedListener((ExpandCollapseLayout.ExpandListener) presenter);
		contentContainer.addView(toggleView);

		return layout;
	}

	/**
	 * Animates from getHeight(), the last laid-out height, to value over animConfig.duration
	 * milliseconds. Before the first layout that height is 0, so the animation then starts from
	 * zero. Either way the content ends with a fixed pixel height instead of WRAP_CONTENT, and
	 * refresh puts WRAP_CONTENT back. For example, going from 300 px to 120 px, each frame writes
	 * one value between the two and calls setLayoutParams, which requests a new layout.
	 */
	@Override
	public void animateContentHeight(int value, boolean animate) {
		// ValueAnimator exists only from API 11. With animate false, the height is set at once.
		if (animate && Build.VERSION.SDK_INT >= 11) {
			ValueAnimator animator = ValueAnimator.ofInt(contentView.getHeight(),
					value).setDuration(animConfig.duration);
			animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
				@Override
				public void onAnimationUpdate(ValueAnimator animation) {
					if (Build.VERSION.SDK_INT >= 11) {
						ViewGroup.LayoutParams params = contentView
								.getLayoutParams();
						// ofInt produces boxed Integer values, hence the cast.
						params.height = (Integer) animation.getAnimatedValue();
						contentView.setLayoutParams(params);
					}
				}
			});
			animator.start();
		} else {
			ViewGroup.LayoutParams params = contentView.getLayoutParams();
			params.height = value;
			contentView.setLayoutParams(params);
		}
	}
	
	@Override
	public void setValidDate(String date) {
		validDateView.setText(date);
	}

	/**
	 * The label and the date always get the same visibility, so the validity row shows or hides as
	 * one unit.
	 */
	@Override
	public void setValidVisibility(int visibility) {
		validLabel.setVisibility(visibility);
		validDateView.setVisibility(visibility);
	}
	
	/**
	 * Undoes what the presenter applied for an earlier message. It lifts the line cap, returns the
	 * height from the fixed value set by animateContentHeight to WRAP_CONTENT, and puts the toggle
	 * back in its retract state.
	 */
	@Override
	public void refresh() {
		contentView.setMaxLines(Integer.MAX_VALUE);
		ViewGroup.LayoutParams p = contentView.getLayoutParams();
		p.height = ViewGroup.LayoutParams.WRAP_CONTENT;
		contentView.setLayoutParams(p);
		toggleView.setStateRetract(false);
	}

	/**
	 * 设置标题文字及展开按钮的颜色
	 * @param color
	 */
	@Override
	public void setTitleColor(int color) {
		titleView.setTextColor(color);
		toggleView.setColor(color);
	}

	@Override
	public void setTitle(String value) {
		titleView.setText(value);
	}

	/**
	 * Changes only the toggle's displayed state: expanded maps to setStateMore and collapsed to
	 * setStateRetract. The content height is changed separately by the presenter's onMore and
	 * onRetract.
	 */
	@Override
	public void setExpanded(boolean expand) {
		if (expand) {
			toggleView.setStateMore(false);
		} else {
			toggleView.setStateRetract(false);
		}
	}

	/**
	 * Measures off-layout instead of reading getHeight. The result therefore reflects the current
	 * text and max-lines cap even while the view holds a fixed height from animateContentHeight.
	 * Padding and the extra line spacing are included.
	 */
	@Override
	public int getContentHeight() {
		int widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(
				animConfig.contentWidth, View.MeasureSpec.AT_MOST);
		int heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(0,
				View.MeasureSpec.UNSPECIFIED);
		contentView.measure(widthMeasureSpec, heightMeasureSpec);
		return contentView.getMeasuredHeight();
	}

	@Override
	public void setToggleVisibility(int visibility) {
		toggleView.setVisibility(visibility);
	}

	/**
	 * TextFormatter.format runs after setText, so it acts on the new text. The presenter measures
	 * only after this call, so height and line count match the formatted text.
	 */
	@Override
	public void setContent(String content) {
		contentView.setText(content);
		TextFormatter.format(contentView);
	}

	/**
	 * getLineCount reads the text layout that measure builds, so measuring comes first. The count
	 * therefore depends on animConfig.contentWidth: a narrower configured width yields more lines
	 * for the same text.
	 */
	@Override
	public int getContentLineCount() {
		int widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(
				animConfig.contentWidth, View.MeasureSpec.AT_MOST);
		int heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(0,
				View.MeasureSpec.UNSPECIFIED);
		contentView.measure(widthMeasureSpec, heightMeasureSpec);
		return contentView.getLineCount();
	}

	/**
	 * The presenter uses 5 lines for the collapsed state and 1000 for the expanded one. Only the
	 * cap changes here. The height stays at its last value until it is measured again and passed
	 * to animateContentHeight.
	 */
	@Override
	public void setContentMaxLines(int lines) {
		contentView.setMaxLines(lines);
	}

	/**
	 * 是否使用圆角
	 */
	@Override
	public void setRoundedBackground(boolean visible) {
		// Both branches fill with style.backgroundColor, so only the corner shape differs. The
		// presenter passes false when the message has menu items.
		if(visible){
			// animConfig.cornerRadius is in dp and is converted to pixels here. In the radii array
			// the first four entries are zero and the rest take this radius.
			float radius = DisplayUtil.dpToPx(context,animConfig.cornerRadius);
			GradientDrawable bgDrawable = GradientFactory.create(Color.parseColor(style.backgroundColor),
					Color.TRANSPARENT, 0, new float[]{0, 0,0,0,radius,radius,radius,radius,radius});
			contentContainer.setBackgroundDrawable(bgDrawable);
		}else{
			contentContainer.setBackgroundColor(Color.parseColor(style.backgroundColor));
		}
	}

}
