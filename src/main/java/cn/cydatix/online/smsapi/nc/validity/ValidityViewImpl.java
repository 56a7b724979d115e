/*
 * Builds the validity card in code as a RelativeLayout: a validity label and title on top, a
 * centred label and subtitle, a dotted bar, and a note area whose text collapses to one line
 * beside an arrow. Views get fixed ids 1 to 5, and the RIGHT_OF and BELOW rules refer to those
 * ids, so any id change must be matched in the rules. The expanded state is held only by
 * contentText's max lines and the arrow's direction, and isExpanded reads the arrow. buildContent
 * loads the configs that createView and the other methods read, and refresh clears the expanded
 * state for reuse.
 */
package cn.cydatix.online.smsapi.nc.validity;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.cydatix.online.smsapi.nc.base.BasePopup;
import cn.cydatix.online.smsapi.nc.base.CardPresenter;
import cn.cydatix.online.smsapi.nc.config.AnimConfig;
import cn.cydatix.online.smsapi.nc.config.ConfigLoader;
import cn.cydatix.online.smsapi.nc.util.GradientFactory;
import cn.cydatix.online.smsapi.nc.util.TextFormatter;
import cn.cydatix.online.smsapi.ui.widget.ArrowView;
import cn.cydatix.online.smsapi.ui.widget.MultiLineTextView;
import cn.cydatix.online.smsapi.ui.widget.SemiCircleRowView;
import cn.cydatix.online.util.DisplayUtil;

public class ValidityViewImpl extends BasePopup implements ValidityView{
    // 样式配置、动画配置
    private ValidityStyleConfig styleConfig;
    /**
     * Supplies the card width used to measure the note, the corner radius, and the animation
     * switch and duration.
     */
    private AnimConfig animConfig;
    // header
    private TextView validityLabel, titleView;
    private MultiLineTextView labelView, subtitleView;
    // bar
    private SemiCircleRowView bar;
    // contentLayout, contentText, expandButton
    private RelativeLayout contentLayout;
    private TextView contentText;
    /**
     * Its direction is the expanded state: pointing up means expanded.
     */
    private ArrowView expandButton;

    /**
     * createView casts the presenter to View.OnClickListener, so the presenter passed here must
     * implement it.
     */
    public ValidityViewImpl(Context context, CardPresenter presenter) {
        super(context, presenter);
    }

    /**
     * 设置相对布局的宽高、边距和规则（规则为{动词}或{动词, 锚点id}）
     */
    private void applyLayout(View view, int width, int height, int leftMargin, int topMargin, int rightMargin, int[]... rules) {
        // A rule array of one element adds a verb; two elements add a verb and an anchor id; null
        // entries are skipped. Example: {RIGHT_OF, 5} places the view to the right of the view
        // with id 5. The bottom margin is never set here.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, height);
        for (int[] rule : rules) {
            if (rule != null) {
                if (rule.length > 1) {
                    params.addRule(rule[0], rule[1]);
                } else {
                    params.addRule(rule[0]);
                }
            }
        }
        params.leftMargin = leftMargin;
        params.topMargin = topMargin;
        params.rightMargin = rightMargin;
        view.setLayoutParams(params);
    }

    /**
     * Same as above with zero left, top and right margins.
     */
    private void applyLayout(View view, int width, int height, int[]... rules) {
        applyLayout(view, width, height, 0, 0, 0, rules);
    }

    /**
     * 设置id、文字颜色和字号
     */
    private void styleView(View view, int id, String color, int size) {
        // The id lets RelativeLayout rules refer to this view; colour strings go through
        // Color.parseColor, which throws on bad input, and other view types only get the id.
        view.setId(id);
        if (view instanceof TextView) {
            TextView textView = (TextView) view;
            textView.setTextColor(Color.parseColor(color));
            textView.setTextSize(size);
        }
        if (view instanceof MultiLineTextView) {
            MultiLineTextView multiLineTextView = (MultiLineTextView) view;
            multiLineTextView.setTextColor(Color.parseColor(color));
            multiLineTextView.setTextSize(size);
        }
    }

    /**
     * 读取配置参数
     */
    @Override
    protected void buildContent() {
        // createView reads both configs, so this must run before it.
        styleConfig = (ValidityStyleConfig) ConfigLoader.load(context, 4);
        animConfig = (AnimConfig) ConfigLoader.load(context, 0);
    }


    /**
     * Bar可见性
     *
     * @param visibility
     */
    @Override
    public void setBarVisibility(int visibility) {
        // The bar and the note area are always shown or hidden together.
        contentLayout.setVisibility(visibility);
        bar.setVisibility(visibility);
    }

    /**
     * 设置标题
     *
     * @param title
     */
    @Override
    public void setTitle(String title) {
        titleView.setText(title);
    }

    /**
     * 设置背景是否是圆角
     *
     * @param opacity
     */
    @Override
    public void setRoundedBackground(boolean opacity) {
        if (opacity) {
            // The radius config is in dp and is converted to pixels; the array passes zeros in its
            // first four entries and the radius in the other five.
            float radius = DisplayUtil.dpToPx(context, animConfig.radius);
            GradientDrawable drawable = GradientFactory.create(
                    Color.parseColor(styleConfig.contentBgColor),
                    0, 0,
                    new float[]{0, 0, 0, 0, radius, radius, radius, radius, radius});
            contentLayout.setBackgroundDrawable(drawable);
        } else {
            // Without rounding the area gets the same colour with no drawable.
            contentLayout.setBackgroundColor(Color.parseColor(styleConfig.contentBgColor));
        }
    }

    /**
     * 设置是否展开
     *
     * @param expanded
     * @param animate
     */
    @Override
    public void setContentExpanded(boolean expanded, boolean animate) {
        // Animates only when the caller asks, the config allows it, and the API level has
        // ValueAnimator (Honeycomb and up).
        if (animate && animConfig.animate && Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            int duration = animConfig.duration;
            // The start height is read before max lines change, so it is the height still on
            // screen.
            int fromHeight = contentText.getHeight();
            // max lines
            if (expanded) {
                contentText.setMaxLines(Integer.MAX_VALUE);
            } else {
                contentText.setMaxLines(1);
            }
            // calculate target height by measuring contentText(no draw)
            int widthSpec = View.MeasureSpec.makeMeasureSpec(animConfig.width - expandButton.getWidth(), View.MeasureSpec.AT_MOST);
            // Measures the new height without drawing, at most the card width minus the arrow
            // width. Example: 1000 - 60 gives 940.
            int heightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            contentText.measure(widthSpec, heightSpec);
            // start animating
            ValueAnimator anim = ValueAnimator.ofInt(fromHeight, contentText.getMeasuredHeight()).setDuration(duration);
            anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                        ViewGroup.LayoutParams params = contentText.getLayoutParams();
                        // Each frame fixes the text's layout height; it stays fixed until refresh
                        // sets WRAP_CONTENT again.
                        params.height = (Integer) animation.getAnimatedValue();
                        contentText.setLayoutParams(params);
                    }
                }
            });
            if (expanded) {
                // The arrow flips when the animation starts, so isExpanded reports the new state
                // from then on.
                expandButton.setOrientationUp(true);
            } else {
                expandButton.setOrientationDown(true);
            }
            anim.start();
        } else {
            // The instant path changes only max lines and the arrow and leaves the layout height
            // as it is.
            if (expanded) {
                expandButton.setOrientationUp(false);
                contentText.setMaxLines(Integer.MAX_VALUE);
            } else {
                expandButton.setOrientationDown(false);
                contentText.setMaxLines(1);
            }
        }
    }

    /**
     * 卡片的回收重利用，需要重置卡片
     */
    @Override
    public void refresh() {
        // Resets max lines, the fixed height from a past animation, and the arrow to the collapsed
        // direction; setContent then collapses to one line again.
        contentText.setMaxLines(Integer.MAX_VALUE);
        ViewGroup.LayoutParams params = contentText.getLayoutParams();
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        contentText.setLayoutParams(params);
        expandButton.setOrientationDown(false);
    }

    /**
     * 设置标签文字
     *
     * @param label
     */
    @Override
    public void setLabel(String label) {
        labelView.setText(label);
    }

    /**
     * 设置标签文字颜色和箭头颜色
     *
     * @param color
     */
    @Override
    public void setTextColor(int color) {
        labelView.setTextColor(color);
        expandButton.setColor(color);
    }

    /**
     * 顶部有效期文字可见性
     *
     * @param visibility
     */
    @Override
    public void setValidityVisibility(int visibility) {
        validityLabel.setVisibility(visibility);
    }

    /**
     * 设置副标题（即标签下方文字）
     *
     * @param subtitle
     */
    @Override
    public void setSubtitle(String subtitle) {
        subtitleView.setText(subtitle);
    }

    /**
     * 是否已经展开
     *
     * @return
     */
    @Override
    public boolean isExpanded() {
        // Reads the state from the arrow, not from the text's line limit.
        return expandButton.isPointingUp();
    }

    /**
     * 箭头可见性
     *
     * @param visibility
     */
    @Override
    public void setIndicatorVisibility(int visibility) {
        expandButton.setVisibility(visibility);
    }

    /**
     * 设置文本内容，动态展示箭头
     *
     * @param content
     */
    @Override
    public void setContent(String content) {
        contentText.setText(content);
        TextFormatter.format(contentText);
        // Measures at exactly contentWidth with a very large AT_MOST height, so the full line
        // count is known before the text is cut to one line.
        int widthSpec = View.MeasureSpec.makeMeasureSpec(styleConfig.contentWidth, View.MeasureSpec.EXACTLY);
        int heightSpec = View.MeasureSpec.makeMeasureSpec(1073741823, View.MeasureSpec.AT_MOST);
        contentText.measure(widthSpec, heightSpec);
        // detect lines
        expandButton.setVisibility(contentText.getLineCount() > 1 ? View.VISIBLE : View.INVISIBLE);
        // The note always starts collapsed to one line after each new content.
        contentText.setMaxLines(1);
    }

    /**
     * 设置卡片具体内容
     *
     * @return
     */
    @Override
    public View createView() {
        // root layout
        RelativeLayout root = new RelativeLayout(context);
        // Passing (int[]) null gives a single null rule, which applyLayout skips.
        applyLayout(root, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, (int[]) null);

        // 1. the validity label on the left（有效期）
        validityLabel = new TextView(context);
        applyLayout(validityLabel, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                styleConfig.validityLabelMarginLeft, styleConfig.validityLabelMarginTop, 0, new int[]{RelativeLayout.ALIGN_PARENT_LEFT});
        validityLabel.setText("有效期");
        validityLabel.setIncludeFontPadding(false);
        // Id 5 is the anchor for titleView (RIGHT_OF) and labelView (BELOW).
        styleView(validityLabel, 5, styleConfig.validityLabelColor, styleConfig.validityLabelSize);
        root.addView(validityLabel);

        // 2. titleView
        titleView = new TextView(context);
        titleView.setIncludeFontPadding(false);
        applyLayout(titleView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                styleConfig.titleMarginLeft, styleConfig.titleMarginTop, 0, new int[]{RelativeLayout.RIGHT_OF, 5});
        // Id 1 isn't referenced by any rule in this layout.
        styleView(titleView, 1, styleConfig.titleColor, styleConfig.titleSize);
        root.addView(titleView);

        // 3. labelView
        labelView = new MultiLineTextView(context);
        applyLayout(labelView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                styleConfig.labelMarginLeft, styleConfig.labelMarginTop, styleConfig.labelMarginRight,
                new int[]{RelativeLayout.CENTER_HORIZONTAL}, new int[]{RelativeLayout.BELOW, 5});
        // Id 2 is the anchor that places subtitleView below this label.
        styleView(labelView, 2, styleConfig.labelColor, styleConfig.labelSize);
        labelView.setLineSpacing(1.0F, DisplayUtil.dpToPx(context, 6));
        labelView.centerText();
        root.addView(labelView);

        // 4. subtitleView
        subtitleView = new MultiLineTextView(context);
        applyLayout(subtitleView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                styleConfig.subtitleMarginLeft, styleConfig.subtitleMarginTop, styleConfig.subtitleMarginRight,
                new int[]{RelativeLayout.CENTER_HORIZONTAL}, new int[]{RelativeLayout.BELOW, 2});
        // applyLayout sets no bottom margin, so the configured bottom margin becomes bottom
        // padding here.
        subtitleView.setPadding(0, 0, 0, styleConfig.subtitleMarginBottom);
        // Id 3 is the anchor that places the bar below the subtitle.
        styleView(subtitleView, 3, styleConfig.subtitleColor, styleConfig.subtitleSize);
        root.addView(subtitleView);

        // 5. bar
        bar = new SemiCircleRowView(context);
        // The bar is 3 dp high, full width, below id 3.
        applyLayout(bar, ViewGroup.LayoutParams.MATCH_PARENT, DisplayUtil.dpToPx(context, 3), new int[] {RelativeLayout.BELOW, 3});
        // Id 4 is the anchor that places contentLayout below the bar.
        bar.setId(4);
        bar.setRadius(DisplayUtil.dpToPx(context, 3));
        bar.setDistance(DisplayUtil.dpToPx(context, 4));
        bar.setColor(Color.parseColor(styleConfig.barColor));
        root.addView(bar);

        // 6. contentLayout（备注内容）
        contentLayout = new RelativeLayout(context);
        applyLayout(contentLayout, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, new int[] {RelativeLayout.BELOW, 4});
        contentLayout.setBackgroundColor(Color.parseColor(styleConfig.contentBgColor));
        root.addView(contentLayout);

        // 7. contentText（备注内容）
        contentText = new TextView(context);
        // The width is fixed at contentWidth, the same width setContent measures at to count
        // lines.
        applyLayout(contentText, styleConfig.contentWidth, ViewGroup.LayoutParams.WRAP_CONTENT, (int[]) null);
        contentText.setLineSpacing(DisplayUtil.dpToPx(context, 4), 1.0F);
        // When collapsed to one line, cut text ends with an ellipsis.
        contentText.setEllipsize(TextUtils.TruncateAt.END);
        contentText.setPadding(styleConfig.contentPaddingLeft, styleConfig.contentPaddingTop,
                styleConfig.contentPaddingRight, styleConfig.contentPaddingBottom);
        contentText.setTextSize(styleConfig.contentTextSize);
        contentText.setTextColor(Color.parseColor(styleConfig.contentTextColor));
        contentLayout.addView(contentText);

        // 8. expandButton
        expandButton = new ArrowView(context);
        // Aligned to the right edge of contentLayout; its width is subtracted from the measuring
        // width in setContentExpanded.
        applyLayout(expandButton, styleConfig.expandButtonWidth, styleConfig.expandButtonHeight, new int[] {RelativeLayout.ALIGN_PARENT_RIGHT});
        // Taps go to the presenter's onClick; ValidityPresenter implements View.OnClickListener.
        expandButton.setOnClickListener((View.OnClickListener) presenter);
        contentLayout.addView(expandButton);

        return root;
    }
}
