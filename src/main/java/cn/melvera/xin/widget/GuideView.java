/*
 * A compound view that inflates guide_view_layout into itself and shows a preview image, a title
 * and a subtitle. Their text, pixel size, colour and the preview background come from the
 * GuideView styleable attributes, with fallbacks for sizes and colours. The constructor reads the
 * attributes into fields first, then bindViews applies those fields to the inflated children.
 * Public setters change the children directly afterwards.
 */
package cn.melvera.xin.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.melvera.xin.R;

/**
 * 引导设置界面
 */

public class GuideView extends LinearLayout {

    private Context context;

    private ImageView previewView;
    private TextView titleView;
    private TextView subTitleView;

    private String titleText;
    private String subTitleText;

    private int titleColor;
    private int subTitleColor;

    private float titleSize;
    private float subTitleSize;

    private int previewBackgroundRes;


    public GuideView(Context context) {
        // A null AttributeSet falls through to readAttributes, so every value comes from the
        // fallbacks supplied there.
        this(context, null, 0);
    }

    public GuideView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GuideView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;

        // Must come before bindViews, which reads the fields filled here.
        readAttributes(attrs);

        bindViews();
    }

    private void bindViews() {
        // Inflating with this as the root attaches the layout's children to this LinearLayout, and
        // the returned view is this view itself.
        View layout = LayoutInflater.from(context).inflate(R.layout.guide_view_layout, this);
        previewView = (ImageView) layout.findViewById(R.id.preview_src);
        titleView = (TextView) layout.findViewById(R.id.guide_title);
        subTitleView = (TextView) layout.findViewById(R.id.guide_sub_title);

        // An absent or empty attribute leaves whatever title text the layout file defines.
        if (!TextUtils.isEmpty(titleText)) {
            titleView.setText(titleText);
        }
        // getDimension already returns pixels, so the size is applied as PX to avoid scaling it
        // twice.
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleSize);
        titleView.setTextColor(titleColor);

        if (!TextUtils.isEmpty(subTitleText)) {
            subTitleView.setText(subTitleText);
        }
        subTitleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, subTitleSize);
        subTitleView.setTextColor(subTitleColor);

        // 0 means the previewSrc attribute was absent, and the layout's own preview background is
        // kept.
        if (previewBackgroundRes != 0) {
            previewView.setBackgroundResource(previewBackgroundRes);
        }
    }

    private void readAttributes(AttributeSet attrs) {
        TypedArray ta = getContext().obtainStyledAttributes(attrs, R.styleable.GuideView);
        previewBackgroundRes = ta.getResourceId(R.styleable.GuideView_previewSrc, 0);
        titleText = ta.getString(R.styleable.GuideView_guideTitle);
        subTitleText = ta.getString(R.styleable.GuideView_subTitle);
        // The fallbacks are 21sp and 14sp converted to pixels. For example, with a scaled density
        // of 2 they become 42px and 28px.
        titleSize = ta.getDimension(R.styleable.GuideView_guideTitleSize, TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 21,
                getResources().getDisplayMetrics()));
        subTitleSize = ta.getDimension(R.styleable.GuideView_subTitleSize, TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14,
                getResources().getDisplayMetrics()));
        titleColor = ta.getColor(R.styleable.GuideView_guideTitleColor, Color.parseColor("#666D80"));
        subTitleColor = ta.getColor(R.styleable.GuideView_subTitleColor, Color.parseColor("#999999"));
        // Recycling returns the TypedArray to the framework, so every read must happen before this
        // line.
        ta.recycle();
    }


    public String getTitleText() {
        // Returns the text currently displayed, whether it came from the attribute, the layout or
        // setTitleText.
        return titleView.getText().toString();
    }

    public void setPreviewViewBackground(int backgroudResId) {
        previewView.setBackgroundResource(backgroudResId);
    }

    public void setSubTitleText(CharSequence sequence) {
        subTitleView.setText(sequence);
    }

    public void setTitleText(CharSequence sequence) {
        titleView.setText(sequence);
    }

}
