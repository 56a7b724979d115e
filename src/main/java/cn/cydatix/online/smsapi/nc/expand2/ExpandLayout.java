/*
 * Stacks the parts of a card body in one vertical LinearLayout: a centered row holding a title and
 * a multi-line subtitle, a dotted divider, the content text, and a toggle at the right edge. Text
 * sizes, colors, margins and divider geometry come from the style that buildContent loads.
 * Measuring uses the width in the animation config. After createView the presenter sets texts,
 * measures the content, caps its lines and resizes it through animateContentHeight; refresh
 * returns the content to an unclamped, wrapping state.
 */
package cn.cydatix.online.smsapi.nc.expand2;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.cydatix.online.smsapi.nc.base.BasePopup;
import cn.cydatix.online.smsapi.nc.base.CardPresenter;
import cn.cydatix.online.smsapi.nc.config.AnimConfig;
import cn.cydatix.online.smsapi.nc.config.ConfigLoader;
import cn.cydatix.online.smsapi.nc.util.TextFormatter;
import cn.cydatix.online.smsapi.ui.widget.DottedLineView;
import cn.cydatix.online.smsapi.ui.widget.ExpandCollapseLayout;
import cn.cydatix.online.smsapi.ui.widget.MultiLineTextView;
import cn.cydatix.online.util.DisplayUtil;

/**
 * Card body with a title row, a dotted divider, a content text and an expand/collapse toggle. The
 * presenter must implement ExpandCollapseLayout.ExpandListener, because createView casts it to one.
 */
public class ExpandLayout extends BasePopup implements ExpandView {
	private TextView titleView;// 标题文本框
	private MultiLineTextView subtitleView;// 副标题文本框
	private TextView contentView;// 正文内容文本框
	private ExpandCollapseLayout toggleView;// 展开收起View
	private LinearLayout rootLayout,titleRow;// 根容器
	private ExpandStyle style;// 样式
	private AnimConfig animConfig;// 动画配置
	private DottedLineView dividerView;

	public ExpandLayout(Context context, CardPresenter trigger) {
		super(context, trigger);
	}

	/***
	 * 读取配置中的样式
	 */
	@Override
	protected void buildContent() {
		// Both configs must be loaded here before createView runs, since createView reads style and
		// the height methods read animConfig.
		animConfig = (AnimConfig) ConfigLoader.load(context, 0);
		style = (ExpandStyle) ConfigLoader
				.load(context, 103);
	}

	@Override
	public View createView() {
		/** 根容器 **/
		rootLayout = new LinearLayout(context);
		rootLayout.setOrientation(LinearLayout.VERTICAL);
		rootLayout.setBackgroundColor(Color.TRANSPARENT);
		// The root's padding from the style insets every child, including the content text whose
		// width is measured separately.
		rootLayout.setPadding(style.paddingLeft, style.paddingTop, style.paddingRight, style.paddingBottom);
		rootLayout.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		
		/** 用于承载标题 **/
		titleRow = new LinearLayout(context);
		// Vertical orientation with horizontal centering puts the title above the subtitle, each
		// centered.
		titleRow.setOrientation(LinearLayout.VERTICAL);
		titleRow.setGravity(Gravity.CENTER_HORIZONTAL);

		/** 标题文本 **/
		titleView = new TextView(context);
		// ExpandStyle holds colors as ints and passes them on directly. CouponStyle holds color
		// strings that must be parsed.
		titleView.setTextColor(style.titleColor);
		titleView.setTextSize(style.titleSize);
		LinearLayout.LayoutParams titleParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		titleParams.setMargins(style.titleMarginLeft, style.titleMarginTop, style.titleMarginRight, style.titleMarginBottom);
		titleRow.addView(titleView, titleParams);

		/** 副标题 **/
		subtitleView = new MultiLineTextView(context);
		subtitleView.setTextColor(style.subtitleColor);
		subtitleView.setTextSize(style.subtitleSize);
		subtitleView.setLineSpacing(style.subtitleLineSpacingExtra, style.subtitleLineSpacingMultiplier);
		subtitleView.centerText();
		LinearLayout.LayoutParams subtitleParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		subtitleParams.setMargins(style.subtitleMarginLeft, style.subtitleMarginTop, style.subtitleMarginRight, style.subtitleMarginBottom);
		titleRow.addView(subtitleView, subtitleParams);
		// This addView overload wraps the row in new params: full width, wrapping height.
		rootLayout.addView(titleRow, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		
		/** 分割线 **/
		dividerView = new DottedLineView(context);
		// The divider is 12 dp tall. Unlike CouponLayout, its dot radius, spacing and color all
		// come from the style.
		LinearLayout.LayoutParams dividerParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				DisplayUtil.dpToPx(context, 12));
		dividerParams.setMargins(style.dividerMarginLeft, style.dividerMarginTop, style.dividerMarginRight, style.dividerMarginBottom);
		dividerView.setRadius(style.dividerRadius);
		dividerView.setDistance(style.dividerDistance);
		dividerView.setColor(style.dividerColor);
		rootLayout.addView(dividerView, dividerParams);

		/** 显示内容文本 **/
		contentView = new TextView(context);
		LinearLayout.LayoutParams contentParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		contentView.setLineSpacing(DisplayUtil.dpToPx(context, 4), 1);
		contentView.setEllipsize(TextUtils.TruncateAt.END);
		contentView.setPadding(style.contentPaddingLeft, style.contentPaddingTop, style.contentPaddingRight, style.contentPaddingBottom);
		contentView.setTextSize(style.contentTextSize);
		contentView.setTextColor(style.contentColor);
		contentView.setVisibility(View.VISIBLE);
		rootLayout.addView(contentView, contentParams);

		/** 展开按钮 **/
		toggleView = new ExpandCollapseLayout(context);
		// With layout_gravity RIGHT, the wrapping toggle sits at the right edge of the vertical
		// root.
		LinearLayout.LayoutParams more_params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		more_params.gravity = Gravity.RIGHT;
		toggleView.setTexts("收起", "更多");
		toggleView.setTextSize(12);
		toggleView.setPadding(DisplayUtil.dpToPx(context, 10),
				DisplayUtil.dpToPx(context, 0),
				DisplayUtil.dpToPx(context, 7),
				DisplayUtil.dpToPx(context, 15));
		toggleView.setStateChangedListener((ExpandCollapseLayout.ExpandListener) presenter);
		rootLayout.addView(toggleView, more_params);

		return rootLayout;
	}

	/**
	 * Only the toggle is colored here; the title keeps style.titleColor.
	 */
	@Override
	public void setToggleColor(int color) {
		toggleView.setColor(color);
	}

	/**
	 * Goes from the last laid-out height to itemHeight over animConfig.duration milliseconds. Each
	 * frame stores the value as a fixed layout height and calls setLayoutParams, which requests a
	 * new layout. Without animation, or below API 11, the target is written once. Either way the
	 * height stays fixed until refresh restores WRAP_CONTENT.
	 */
	@Override
	public void animateContentHeight(int itemHeight, boolean animate) {
		/** 是否执行动画 **/
		if (animate && Build.VERSION.SDK_INT >= 11) {
			ValueAnimator animator = ValueAnimator.ofInt(contentView.getHeight(),
					itemHeight).setDuration(animConfig.duration);
			animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
				@Override
				public void onAnimationUpdate(ValueAnimator animation) {
					if (Build.VERSION.SDK_INT >= 11) {
						ViewGroup.LayoutParams params = contentView
								.getLayoutParams();
						params.height = (Integer) animation.getAnimatedValue();
						contentView.setLayoutParams(params);
					}
				}
			});
			animator.start();

		} else {
			ViewGroup.LayoutParams params = contentView.getLayoutParams();
			params.height = itemHeight;
			contentView.setLayoutParams(params);
		}
	}

	/***
	 * 标题显示更新
	 */
	@Override
	public void setTitle(String title) {
		titleView.setText(title);
	}

	/***
	 * 按钮也要分成两种情况更新
	 */
	@Override
	public void setExpanded(boolean expand) {
		// Only the toggle's displayed state changes: expanded maps to setStateMore and collapsed
		// to setStateRetract.
		if (expand) {
			toggleView.setStateMore(false);
		} else {
			toggleView.setStateRetract(false);
		}
	}

	/**
	 * Lifts the line cap, returns the fixed height to WRAP_CONTENT and puts the toggle back in its
	 * retract state. A reused view then starts unclamped.
	 */
	@Override
	public void refresh() {
		contentView.setMaxLines(Integer.MAX_VALUE);
		ViewGroup.LayoutParams p = contentView.getLayoutParams();
		p.height = ViewGroup.LayoutParams.WRAP_CONTENT;
		contentView.setLayoutParams(p);
		toggleView.setStateRetract(false);
	}

	@Override
	public void setTitleVisibility(int visibility) {
		// The presenter passes INVISIBLE for an empty title, which keeps the title's space in the
		// row.
		titleView.setVisibility(visibility);
	}
	
	@Override
	public void setSubtitle(String title) {
		subtitleView.setText(title);
	}

	@Override
	public int getContentHeight() {
		// Measures against at most animConfig.contentWidth with an unbounded height, so the result
		// follows the current max-lines limit. For example, after a 5-line cap it covers at most
		// five lines. The config width has to match the real content width, or the result differs
		// from the laid-out height.
		int widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(animConfig.contentWidth,
				View.MeasureSpec.AT_MOST);
		int heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(0,
				View.MeasureSpec.UNSPECIFIED);
		contentView.measure(widthMeasureSpec, heightMeasureSpec);
		return contentView.getMeasuredHeight();
	}

	@Override
	public void setToggleVisibility(int visibility) {
		toggleView.setVisibility(visibility);
	}

	@Override
	public void setContent(String value) {
		// Formatting runs after setText, so it acts on the new text, and later measurements see
		// the formatted result.
		contentView.setText(value);
		TextFormatter.format(contentView);
	}

	@Override
	public int getContentLineCount() {
		// Same measure as getContentHeight. The line count is read only after measuring, so it
		// reflects the width of animConfig.contentWidth.
		int widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(animConfig.contentWidth,
				View.MeasureSpec.AT_MOST);
		int heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(0,
				View.MeasureSpec.UNSPECIFIED);
		contentView.measure(widthMeasureSpec, heightMeasureSpec);
		return contentView.getLineCount();
	}

	@Override
	public void setContentMaxLines(int lines) {
		// Only the cap changes here. The height stays at its last fixed value until the presenter
		// measures again and calls animateContentHeight.
		contentView.setMaxLines(lines);
	}

}
