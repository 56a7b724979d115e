/*
 * Builds the text card view in code and applies text and watermark changes to it. The layout is a
 * RelativeLayout holding a vertical LinearLayout with the title and subtitle, plus a watermark
 * image pinned to the bottom right below that content. setWatermarkVisibility, setTitle,
 * setSubtitle and expand act on views that createView creates, so they work only after it has run.
 * expand shows the whole title and hides the watermark.
 */
package cn.cydatix.online.smsapi.nc.card.text;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.cydatix.online.smsapi.nc.base.BasePopup;
import cn.cydatix.online.smsapi.nc.base.CardPresenter;
import cn.cydatix.online.smsapi.nc.config.AnimConfig;
import cn.cydatix.online.smsapi.nc.config.ConfigLoader;
import cn.cydatix.online.util.AssetReader;

public class TextCardViewImpl extends BasePopup implements
        SmsTextCardView {
    private TextView titleView;
    private TextView subtitleView;
    private ImageView watermarkView;
    private AnimConfig colorConfig;
    private TextCardStyleConfig styleConfig;
    /**
     * Kept so that setWatermarkVisibility can change its bottom padding.
     */
    private LinearLayout contentLayout;

    public TextCardViewImpl(Context context, CardPresenter presenter) {
        super(context, presenter);
    }

    @Override
    protected void buildContent() {
        // createView reads both configs, so this must run before createView.
        colorConfig = (AnimConfig) ConfigLoader.getConfig(context, 0);
        styleConfig = (TextCardStyleConfig) ConfigLoader.getConfig(context,
                16);
    }

    @Override
    public void setWatermarkVisibility(int visibility) {
        // Only valid after createView has created the views. When the watermark shows, the bottom
        // padding is dropped because the watermark already sits below the content. INVISIBLE
        // matches neither branch and leaves the padding as it was.
        watermarkView.setVisibility(visibility);
        if (visibility == View.VISIBLE) {
            contentLayout.setPadding(styleConfig.paddingLeft, styleConfig.paddingTop, styleConfig.paddingRight, 0);
        } else if (visibility == View.GONE) {
            contentLayout.setPadding(styleConfig.paddingLeft, styleConfig.paddingTop, styleConfig.paddingRight, styleConfig.paddingBottom);
        }
    }

    @Override
    public void setTitle(String title) {
        titleView.setText(title);
    }

    /**
     * Lets the title grow to its full text, with wrap-content height and a line cap of
     * Integer.MAX_VALUE. Hiding the watermark through setWatermarkVisibility also restores the
     * bottom padding.
     */
    public void expand() {
        ViewGroup.LayoutParams params = titleView.getLayoutParams();
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        titleView.setLayoutParams(params);
        titleView.setMaxLines(Integer.MAX_VALUE);
        setWatermarkVisibility(View.GONE);
    }

    @Override
    public void setSubtitle(String sub) {
        // setText(null) shows empty text, which is how SmsTextCard clears an earlier warning.
        subtitleView.setText(sub);
    }

    @SuppressLint("ResourceType")
    @Override
    public View createView() {
        RelativeLayout containerLayout = new RelativeLayout(context);
        // Width comes from the AnimConfig's card width; height wraps the content, so longer text
        // makes the card taller.
        ViewGroup.LayoutParams params = new FrameLayout.LayoutParams(
                colorConfig.cardWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
        containerLayout.setLayoutParams(params);
        contentLayout = new LinearLayout(context);
        // The id lets the watermark's BELOW rule refer to this layout.
        contentLayout.setId(1);
        contentLayout.setOrientation(LinearLayout.VERTICAL);
        // Starts with full padding on all sides; setWatermarkVisibility later drops or restores
        // only the bottom padding.
        contentLayout.setPadding(styleConfig.paddingLeft, styleConfig.paddingTop, styleConfig.paddingRight, styleConfig.paddingBottom);
        containerLayout.addView(contentLayout, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        titleView = new TextView(context);
        titleView.setLineSpacing(styleConfig.lineSpacingExtra, styleConfig.lineSpacingMultiplier);
        LinearLayout.LayoutParams contentParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // With a weight of 1, the title takes any spare height in the vertical layout; the
        // subtitle does not.
        contentParams.weight = 1;
        titleView.setLayoutParams(contentParams);
        titleView.setTextSize(styleConfig.titleTextSize);
        titleView.setTextColor(styleConfig.titleTextColor);
        titleView.setEllipsize(TextUtils.TruncateAt.END);
        contentLayout.addView(titleView);
        subtitleView = new TextView(context);
        subtitleView.setTextColor(styleConfig.subtitleTextColor);
        subtitleView.setTextSize(styleConfig.subtitleTextSize);
        LinearLayout.LayoutParams subParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        subParams.topMargin = styleConfig.subtitleTopMargin;
        contentLayout.addView(subtitleView, subParams);
        watermarkView = new ImageView(context);
        byte[] markBytes = AssetReader.readAsset(context,
                "icon_biaoji.png");
        // A missing or empty asset leaves the watermark view without an image, but it stays in the
        // layout.
        if (markBytes == null || markBytes.length == 0) {
        } else {
            final Bitmap markBitmap = BitmapFactory.decodeByteArray(markBytes,
                    0, markBytes.length);
            watermarkView.setImageBitmap(markBitmap);
        }
        RelativeLayout.LayoutParams markParams = new RelativeLayout.LayoutParams(
                styleConfig.watermarkWidth, styleConfig.watermarkHeight);
        // Anchored bottom right and below the content layout, so the watermark takes its own row
        // under the title and subtitle instead of overlapping them.
        markParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        markParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        markParams.addRule(RelativeLayout.BELOW, contentLayout.getId());
        containerLayout.addView(watermarkView, markParams);
        return containerLayout;
    }
}
