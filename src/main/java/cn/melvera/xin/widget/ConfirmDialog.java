/*
 * Builds a confirmation dialog entirely in code: a white card 280dp wide with rounded corners,
 * holding a title, a content line, a horizontal divider, and a row with two equal-width buttons
 * split by a short vertical divider. The constructor calls buildLayout to create the views and
 * fill the view fields, then bindTexts to overwrite the default texts. Listeners are attached
 * last. The negative button always just dismisses. The positive button dismisses and then calls
 * the ConfirmCallback if one is given, or only dismisses otherwise. The three-argument constructor
 * turns this into a single-button notice.
 */
package cn.melvera.xin.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.cydatix.online.util.DisplayUtil;

/**
 * Description：通用确认对话框.
 */
public class ConfirmDialog extends Dialog {

    private TextView mNegativeButton;
    private TextView mPositiveButton;
    private View mDivideView;

    private TextView mTitleView;
    private TextView mContentView;

    /**
     * 显示只有一个确定按钮
     * 相当于显示一个提示框
     * 点击确定后关闭对话框
     */
    public ConfirmDialog(Context context, String content, String positiveTxt) {
        // A null title hides the title view, a null negative text keeps the default label, and a
        // null callback makes the positive button only dismiss.
        this(context, null, content, null, positiveTxt, null);
        // These fields were assigned by buildLayout during the delegated constructor, so they are
        // non-null here. With both gone, the weighted positive button fills the whole row.
        mNegativeButton.setVisibility(View.GONE);
        mDivideView.setVisibility(View.GONE);
    }

    /**
     * 构造dialog
     */
    public ConfirmDialog(Context context, String titleTxt, String content, String negativeTxt, String positiveTxt, ConfirmCallback confirmCallback) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        View layout = buildLayout(context);
        // Passing the container's own params keeps its fixed 280dp width instead of the default
        // params setContentView would otherwise apply.
        setContentView(layout, layout.getLayoutParams());
        // Making the decor background transparent leaves only the rounded white drawable visible,
        // so its corners are not filled in by the window background.
        getWindow().getDecorView().setBackgroundColor(Color.TRANSPARENT);
        // Must run after buildLayout, because it writes into the views created there.
        bindTexts(titleTxt,content,negativeTxt,positiveTxt);
        mNegativeButton.setOnClickListener(dismissListener);
        if (confirmCallback != null) {
            mPositiveButton.setOnClickListener(new ConfirmClickListener(confirmCallback));
        } else {
            mPositiveButton.setOnClickListener(dismissListener);
        }
    }

    /**
     * Every size is given in dp and converted with DisplayUtil.dpToPx. For example, at a density
     * of 2 the card is 560px wide and each corner radius is 14px. This method also assigns
     * mTitleView, mContentView, mNegativeButton, mDivideView and mPositiveButton, which the rest
     * of the class relies on.
     */
    private View buildLayout(Context context) {
        GradientDrawable bgColorDrawable = new GradientDrawable();
        bgColorDrawable.setColor(Color.parseColor("#FFFFFF"));
        bgColorDrawable.setCornerRadius(DisplayUtil.dpToPx(context, 7));
        LinearLayout container = new LinearLayout(context);
        container.setOrientation(LinearLayout.VERTICAL);
        container.setLayoutParams(new LinearLayout.LayoutParams(DisplayUtil.dpToPx(context, 280), LinearLayout.LayoutParams.WRAP_CONTENT));
        // There is top padding but no bottom padding, so the button row sits flush against the
        // card's lower edge.
        container.setPadding(0, DisplayUtil.dpToPx(context, 20), 0, 0);
        container.setBackgroundDrawable(bgColorDrawable);
        // This 20dp value is later used as the top margin that separates the content text from the
        // horizontal divider.
        int height = DisplayUtil.dpToPx(context, 20);
        int left = DisplayUtil.dpToPx(context, 16);
        int bottom = DisplayUtil.dpToPx(context, 10);
        mTitleView = new TextView(context);
        LinearLayout.LayoutParams layoutParams;
        layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(left, 0, left, bottom);
        mTitleView.setLayoutParams(layoutParams);
        // These are placeholder texts. bindTexts replaces them with non-empty arguments, and hides
        // the title entirely when no title is given.
        mTitleView.setText("提示");
        mTitleView.setTextColor(Color.parseColor("#000000"));
        mTitleView.setTextSize(16);
        mTitleView.setGravity(Gravity.CENTER);
        container.addView(mTitleView);
        mContentView = new TextView(context);
        layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(left, 0, left, 0);
        mContentView.setLayoutParams(layoutParams);
        mContentView.setText("纠正误判短信，帮助短信助理更准确的识别垃圾短信。");
        mContentView.setGravity(Gravity.CENTER);
        mContentView.setTextColor(Color.parseColor("#4A4A4A"));
        mContentView.setTextSize(13.33f);
        container.addView(mContentView);
        int buttonHeight = DisplayUtil.dpToPx(context, 57);
        // This 1dp value is used as the thickness of both dividers, not as a margin.
        int margin = DisplayUtil.dpToPx(context, 1);
        View horizontalDivideView = new View(context);
        layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, margin);
        layoutParams.setMargins(0, height, 0, 0);
        horizontalDivideView.setLayoutParams(layoutParams);
        horizontalDivideView.setBackgroundColor(Color.parseColor("#D1D1D1"));
        container.addView(horizontalDivideView);
        LinearLayout buttonContainer = new LinearLayout(context);
        layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, buttonHeight);
        buttonContainer.setLayoutParams(layoutParams);
        buttonContainer.setOrientation(LinearLayout.HORIZONTAL);
        container.addView(buttonContainer);
        mNegativeButton = new TextView(context);
        // A width of 0 with weight 1 on both buttons splits the row's width equally between them,
        // after the 1dp vertical divider.
        layoutParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1);
        mNegativeButton.setLayoutParams(layoutParams);
        mNegativeButton.setText("取消");
        mNegativeButton.setGravity(Gravity.CENTER);
        mNegativeButton.setTextColor(Color.parseColor("#4A4A4A"));
        mNegativeButton.setTextSize(13.33f);
        buttonContainer.addView(mNegativeButton);
        mDivideView = new View(context);
        layoutParams = new LinearLayout.LayoutParams(margin, LinearLayout.LayoutParams.MATCH_PARENT);
        // The row is 57dp tall, so insets of 21dp and 20dp leave the vertical divider about 16dp
        // long, centred near the middle of the row.
        layoutParams.setMargins(0, DisplayUtil.dpToPx(context, 21), 0, DisplayUtil.dpToPx(context, 20));
        mDivideView.setLayoutParams(layoutParams);
        mDivideView.setBackgroundColor(Color.parseColor("#D1D1D1"));
        buttonContainer.addView(mDivideView);
        mPositiveButton = new TextView(context);
        layoutParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1);
        mPositiveButton.setLayoutParams(layoutParams);
        mPositiveButton.setText("确定");
        mPositiveButton.setGravity(Gravity.CENTER);
        mPositiveButton.setTextColor(Color.parseColor("#008AEB"));
        mPositiveButton.setTextSize(13.33f);
        buttonContainer.addView(mPositiveButton);
        return container;
    }

    /**
     * A null or empty title hides the title view. Null or empty content and button labels leave
     * the defaults set in buildLayout.
     */
    private void bindTexts(String titleTxt, String content, String negativeTxt, String positiveTxt){
        if (!TextUtils.isEmpty(titleTxt)) {
            mTitleView.setText(titleTxt);
        }else {
            mTitleView.setVisibility(View.GONE);
        }
        if(!TextUtils.isEmpty(content)){
            mContentView.setText(content);
        }
        if (!TextUtils.isEmpty(negativeTxt)) {
            mNegativeButton.setText(negativeTxt);
        }
        if (!TextUtils.isEmpty(positiveTxt)) {
            mPositiveButton.setText(positiveTxt);
        }
    }

    /**
     * The listener lets callers make the content text clickable, for example to open further
     * detail.
     */
    public void setContentClickListener(View.OnClickListener listener){
        if(mContentView != null){
            mContentView.setOnClickListener(listener);
        }
    }

    /**
     * Field initializers run after super(context) returns but before the rest of the constructor
     * body, so this listener already exists when the constructor attaches it.
     */
    View.OnClickListener dismissListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            dismiss();
        }
    };

    private class ConfirmClickListener implements android.view.View.OnClickListener {

        public ConfirmClickListener(ConfirmCallback callback) {
            this.callback = callback;
        }

        @Override
        public void onClick(View v) {
            // Dismiss runs before the callback, so the callback sees the dialog already closing.
            dismiss();
            callback.onConfirmClick();
        }

        ConfirmCallback callback;
    }

    /**
     * Description： 点击确定按钮回调内部接口
     */
    public interface ConfirmCallback {
        void onConfirmClick();
    }

}
