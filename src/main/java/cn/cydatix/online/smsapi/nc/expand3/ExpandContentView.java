/*
 * Builds and drives the view of an expandable text card: a padded vertical column holding the
 * message text and a right-aligned expand/collapse toggle, with a watermark image pinned to the
 * bottom-right corner. createView reads the settings that buildContent loads, so buildContent has
 * to run first. The presenter calls the setters, measures the text through measureContentHeight or
 * getContentLineCount, and resizes it through animateHeight, which leaves an explicit height on
 * the text view. refresh undoes that height and the line limit when the view is reused.
 */
package cn.cydatix.online.smsapi.nc.expand3;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.cydatix.online.smsapi.nc.base.BasePopup;
import cn.cydatix.online.smsapi.nc.base.CardPresenter;
import cn.cydatix.online.smsapi.nc.util.TextFormatter;
import cn.cydatix.online.smsapi.nc.config.AnimConfig;
import cn.cydatix.online.smsapi.nc.config.ConfigLoader;
import cn.cydatix.online.smsapi.ui.widget.ExpandCollapseLayout;
import cn.cydatix.online.util.AssetReader;

public class ExpandContentView extends BasePopup implements ExpandView {

    private TextView contentText;
    private ExpandCollapseLayout toggleView;
    private ImageView watermarkView;

    /**
     * Supplies the width, padding and animation duration; the width sizes the root and bounds
     * every text measurement.
     */
    private AnimConfig displayConfig;
    private ExpandStyle expandStyle;

    public ExpandContentView(Context context, CardPresenter presenter) {
        super(context,presenter);
    }

    @Override
    protected void buildContent() {
        this.displayConfig = (AnimConfig) ConfigLoader.load(context, 0);
        this.expandStyle = (ExpandStyle) ConfigLoader.load(context, 13);
    }

    @Override
    public View createView() {
        RelativeLayout root = new RelativeLayout(context);
        // The root takes its width from config; its height wraps the content.
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(displayConfig.width, FrameLayout.LayoutParams.WRAP_CONTENT);
        root.setLayoutParams(layoutParams);

        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setPadding(expandStyle.paddingLeft, expandStyle.paddingTop,
                expandStyle.paddingRight, expandStyle.paddingBottom);
        root.addView(content, -1, ViewGroup.LayoutParams.WRAP_CONTENT);

        contentText = new TextView(context);
        contentText.setLineSpacing(expandStyle.lineSpacingExtra, expandStyle.lineSpacingMultiplier);
        LinearLayout.LayoutParams textLayoutParams = new LinearLayout.LayoutParams(-1, -2);
        textLayoutParams.weight = 1;
        contentText.setLayoutParams(textLayoutParams);
        contentText.setTextSize(expandStyle.contentTextSize);
        contentText.setTextColor(expandStyle.contentTextColor);
        // When a line limit cuts the text, the last shown line ends with an ellipsis.
        contentText.setEllipsize(TextUtils.TruncateAt.END);
        content.addView(contentText);

        LinearLayout toggle = new LinearLayout(context);
        toggle.setGravity(Gravity.RIGHT);
        content.addView(toggle, -1, -2);
        toggleView = new ExpandCollapseLayout(context);
        LinearLayout.LayoutParams elp = new LinearLayout.LayoutParams(-2, -2);
        elp.topMargin = expandStyle.toggleMarginTop;
        toggleView.setLayoutParams(elp);
        // Two fixed labels for the toggle's two states.
        toggleView.setTexts("收起", "展开");
        toggleView.setTextSize(expandStyle.toggleTextSize);
        // The presenter must implement ExpandCollapseLayout.ExpandListener, or this cast throws
        // ClassCastException. Presenters derived from ExpandPresenterBase always do.
        toggleView.setStateChangedListener((ExpandCollapseLayout.ExpandListener) presenter);
        toggle.addView(toggleView);

        watermarkView = new ImageView(context);
        // A missing or empty asset leaves the watermark without an image, but it is still added
        // with its configured size.
        byte[] data = AssetReader.readAsset(context, "icon_shuiyin.png");
        if(data != null && data.length != 0) {
            Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
            watermarkView.setImageBitmap(bitmap);
        }
        RelativeLayout.LayoutParams watermarkLp = new RelativeLayout.LayoutParams(expandStyle.watermarkWidth, expandStyle.watermarkHeight);
        watermarkLp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        watermarkLp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        root.addView(watermarkView, watermarkLp);
        return root;
    }

    /**
     * Syncs only the toggle's displayed state; the text height is set separately by the presenter.
     */
    @Override
    public void setExpanded(boolean expanded) {
        if (expanded) {
            toggleView.setStateMore(false);
        } else {
            toggleView.setStateRetract(false);
        }
    }

    @Override
    public void setContentText(String content) {
        contentText.setText(content);
        // Runs after setText so the formatter works on the new content.
        TextFormatter.format(contentText);
    }

    @Override
    public void setContentMaxLines(int maxLines) {
        contentText.setMaxLines(maxLines);
    }

    /**
     * Resets the view for reuse. The height left by animateHeight goes back to WRAP_CONTENT and
     * the line limit is lifted, so the next measurement sees the whole text. The toggle returns to
     * its retracted state and the watermark is hidden.
     */
    @Override
    public void refresh() {
        ViewGroup.LayoutParams layoutParams = contentText.getLayoutParams();
        layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        contentText.setLayoutParams(layoutParams);
        contentText.setMaxLines(Integer.MAX_VALUE);

        toggleView.setStateRetract(false);
        setWatermarkVisibility(View.GONE);
    }

    /**
     * The target is the value from measureContentHeight, applied as the text view's layout height.
     * The animated path starts from the current laid-out height, for example stepping from 200 to
     * 480 over displayConfig.duration milliseconds.
     */
    @Override
    public void animateHeight(int toHeightDP, boolean animate) {
        // ValueAnimator exists only from API level 11, so older platforms, like non-animated
        // calls, set the height at once.
        if (animate && Build.VERSION.SDK_INT >= 11) {
            ValueAnimator animator = ValueAnimator.ofInt(contentText.getHeight(), toHeightDP)
                    .setDuration(displayConfig.duration);
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator valueAnimator) {
                    if (Build.VERSION.SDK_INT >= 11){
                        ViewGroup.LayoutParams layoutParams = contentText.getLayoutParams();
                        // Each frame writes the interpolated int into the layout height and
                        // reapplies the params, so the view lays out again.
                        layoutParams.height = (Integer) valueAnimator.getAnimatedValue();
                        contentText.setLayoutParams(layoutParams);
                    }
                }
            });
            animator.start();
        } else {
            ViewGroup.LayoutParams layoutParams = contentText.getLayoutParams();
            layoutParams.height = toHeightDP;
            contentText.setLayoutParams(layoutParams);
        }
    }

    @Override
    public int measureContentHeight() {
        // measure the text at the available width
        contentText.measure(View.MeasureSpec.makeMeasureSpec(displayConfig.width - displayConfig.padding * 2,
                View.MeasureSpec.AT_MOST), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        return contentText.getMeasuredHeight();
    }

    @Override
    public void setToggleVisibility(int visibility) {
        toggleView.setVisibility(visibility);
    }

    @Override
    public int getContentLineCount() {
        // Measures at the same width as measureContentHeight, so the line count matches the
        // wrapping used for the height.
        contentText.measure(View.MeasureSpec.makeMeasureSpec(displayConfig.width - displayConfig.padding * 2,
                View.MeasureSpec.AT_MOST), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        return contentText.getLineCount();
    }

    @Override
    public void setToggleColor(int color) {
        toggleView.setColor(color);
    }

    /**
     * Not part of ExpandView; refresh uses it here to hide the watermark.
     */
    public void setWatermarkVisibility(int visibility) {
        watermarkView.setVisibility(visibility);
    }


}
