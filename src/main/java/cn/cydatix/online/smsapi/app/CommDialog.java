/*
 * Builds a rounded white dialog entirely in code. It has a title, a vertical content area that
 * callers fill with text items or views, and a bottom row holding negative and positive buttons
 * split by a thin divider. The constructor hides the title, both buttons, the button row and the
 * top divider. The fluent setters reveal each piece only when the caller supplies it, so an
 * unconfigured dialog shows just its content. Both buttons dismiss by default, and the positive
 * button can also run a PositiveListener after dismissing; showSimpleDialog chains these setters
 * into a one-button message.
 */
package cn.cydatix.online.smsapi.app;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.cydatix.online.util.DisplayUtil;

public class CommDialog extends Dialog {
    /**
     * Kept for the dp conversions and TextView creation in addItem after construction.
     */
    private Context context;
    private LinearLayout contentLayout;
    private TextView titleView;
    private TextView negativeButton;
    private TextView positiveButton;
    private View topDivider;
    private LinearLayout buttonLayout;
    private View buttonDivider;
    /**
     * Shared by the negative button and by a positive button given no listener; it only closes the
     * dialog.
     */
    View.OnClickListener dismissListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            CommDialog.this.dismiss();
        }
    };

    public CommDialog(Context context) {
        super(context);
        this.context = context;
        // Must come before setContentView, since window features cannot be requested once content
        // is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        //make window attribute to be transparent
        getWindow().getDecorView().setBackgroundColor(0);
        View contentView = createContentView(context);
        // Passing the root's own params keeps its fixed 280dp width instead of the window's
        // default sizing.
        setContentView(contentView, contentView.getLayoutParams());
        //set default values
        negativeButton.setOnClickListener(dismissListener);
        negativeButton.setVisibility(View.GONE);
        titleView.setVisibility(View.GONE);
        positiveButton.setVisibility(View.GONE);
        buttonLayout.setVisibility(View.GONE);
        // INVISIBLE rather than GONE keeps the 1dp line and its 20dp top margin reserving space
        // below the content even without buttons.
        topDivider.setVisibility(View.INVISIBLE);
    }

    /**
     * Builds root, then title, content, top divider and button row, with the row holding negative,
     * divider and positive in order. The fields keep references so the setters can change these
     * views later.
     */
    private View createContentView(Context context) {
        GradientDrawable backgroundShape = new GradientDrawable();
        backgroundShape.setColor(Color.parseColor("#FFFFFF"));
        backgroundShape.setCornerRadius(DisplayUtil.dpToPx(context, 7));

        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        ViewGroup.LayoutParams rootLayoutParams = new LinearLayout.LayoutParams(DisplayUtil.dpToPx(context, 280), ViewGroup.LayoutParams.WRAP_CONTENT);
        root.setLayoutParams(rootLayoutParams);
        root.setPadding(0, DisplayUtil.dpToPx(context, 20), 0, 0);
        // The drawable gives the white fill and 7dp rounded corners that the transparent decor
        // view lets show.
        root.setBackgroundDrawable(backgroundShape);

        //title object
        int topDividerMargin = DisplayUtil.dpToPx(context, 20);
        int contentInsetLeftRight = DisplayUtil.dpToPx(context, 16);
        int titleBarBottomOffset = DisplayUtil.dpToPx(context, 10);
        titleView = new TextView(context);
        LinearLayout.LayoutParams titleParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        titleParams.setMargins(contentInsetLeftRight, 0, contentInsetLeftRight, titleBarBottomOffset);
        titleView.setLayoutParams(titleParams);
        titleView.setText("提示");
        titleView.setTextColor(Color.parseColor("#000000"));
        titleView.setTextSize(16);
        titleView.setGravity(Gravity.CENTER);
        root.addView(titleView);

        //content object
        contentLayout = new LinearLayout(context);
        contentLayout.setOrientation(LinearLayout.VERTICAL);
        LinearLayout.LayoutParams contentLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        contentLayoutParams.setMargins(contentInsetLeftRight, 0, contentInsetLeftRight, 0);
        contentLayout.setLayoutParams(contentLayoutParams);
        root.addView(contentLayout);

        //top divider
        int dividerWidth = DisplayUtil.dpToPx(context, 1);
        topDivider = new View(context);
        LinearLayout.LayoutParams topDividerParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, dividerWidth);
        topDividerParams.setMargins(0, topDividerMargin, 0, 0);
        topDivider.setLayoutParams(topDividerParams);
        topDivider.setBackgroundColor(Color.parseColor("#D1D1D1"));
        root.addView(topDivider);

        //buttons layout
        int buttonHeight = DisplayUtil.dpToPx(context, 57);
        buttonLayout = new LinearLayout(context);
        LinearLayout.LayoutParams actionLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, buttonHeight);
        buttonLayout.setLayoutParams(actionLayoutParams);
        buttonLayout.setOrientation(LinearLayout.HORIZONTAL);
        root.addView(buttonLayout);
        //negative button
        negativeButton = new TextView(context);
        // Zero width with weight 1 on both buttons splits the row equally around the 1dp divider.
        LinearLayout.LayoutParams negativeButtonParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1.0f);
        negativeButton.setLayoutParams(negativeButtonParams);
        negativeButton.setText("取消");
        negativeButton.setGravity(Gravity.CENTER);
        negativeButton.setTextColor(Color.parseColor("#4A4A4A"));
        negativeButton.setTextSize(13.33f);
        buttonLayout.addView(negativeButton);
        //button action divider
        buttonDivider = new View(context);
        LinearLayout.LayoutParams actionDividerParams = new LinearLayout.LayoutParams(dividerWidth, LinearLayout.LayoutParams.MATCH_PARENT);
        // The vertical margins shorten the divider so it does not reach the top or bottom of the
        // 57dp row.
        actionDividerParams.setMargins(0, DisplayUtil.dpToPx(context, 21), 0, DisplayUtil.dpToPx(context, 20));
        buttonDivider.setLayoutParams(actionDividerParams);
        buttonDivider.setBackgroundColor(Color.parseColor("#D1D1D1"));
        buttonLayout.addView(buttonDivider);
        //positive button
        positiveButton = new TextView(context);
        LinearLayout.LayoutParams positiveButtonParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1.0f);
        positiveButton.setLayoutParams(positiveButtonParams);
        positiveButton.setText("确定");
        positiveButton.setGravity(Gravity.CENTER);
        positiveButton.setTextColor(Color.parseColor("#008AEB"));
        positiveButton.setTextSize(13.33f);
        buttonLayout.addView(positiveButton);
        return root;
    }

    public static void showSimpleDialog(Context context, String title, String message, String positiveText) {
        // A null positive listener makes the button just dismiss.
        new CommDialog(context).setTitle(title).addItem(message, null).setPositiveListener(positiveText, null).show();
    }

    /**
     * Items added through this overload are centred.
     */
    public CommDialog addItem(String text, View.OnClickListener listener) {
        addItem(text, listener, Gravity.CENTER);
        return this;
    }

    /**
     * Each call appends one TextView below earlier items, in call order. A null listener leaves
     * the item with no click action.
     */
    public CommDialog addItem(String text, View.OnClickListener listener, int gravity) {
        int contentInsetLeftRight = DisplayUtil.dpToPx(context, 16);
        int marginTopBottom = DisplayUtil.dpToPx(context, 8);
        TextView item = new TextView(context);
        LinearLayout.LayoutParams titleParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        titleParams.setMargins(contentInsetLeftRight, marginTopBottom, contentInsetLeftRight, marginTopBottom);
        item.setLayoutParams(titleParams);
        item.setText(text);
        item.setGravity(gravity);
        item.setTextColor(Color.parseColor("#4A4A4A"));
        item.setTextSize(13.33f);
        item.setOnClickListener(listener);
        contentLayout.addView(item);
        return this;
    }

    public CommDialog addView(View contentView) {
        contentLayout.addView(contentView);
        return this;
    }

    /**
     * Only sets the text and shows the button; its click stays the constructor's dismissListener.
     * It also reveals the button row and the top divider.
     */
    public CommDialog setNegativeButton(String text) {
        negativeButton.setText(text);
        negativeButton.setVisibility(View.VISIBLE);
        buttonLayout.setVisibility(View.VISIBLE);
        topDivider.setVisibility(View.VISIBLE);
        return this;
    }

    /**
     * Either button reveals the row and the top divider. Calling this again replaces the previous
     * click listener.
     */
    public CommDialog setPositiveListener(String text, PositiveListener listener) {
        positiveButton.setText(text);
        positiveButton.setVisibility(View.VISIBLE);
        buttonLayout.setVisibility(View.VISIBLE);
        topDivider.setVisibility(View.VISIBLE);
        if (listener != null) {
            positiveButton.setOnClickListener(new PositiveClickListener(listener));
        } else {
            positiveButton.setOnClickListener(dismissListener);
        }
        return this;
    }

    /**
     * The title view starts GONE and becomes visible only here.
     */
    public CommDialog setTitle(String title) {
        titleView.setText(title);
        titleView.setVisibility(View.VISIBLE);
        return this;
    }

    /**
     * Dismisses first, then calls the listener, so the callback runs with the dialog already
     * closing.
     */
    private class PositiveClickListener implements View.OnClickListener {
        PositiveListener listener;

        PositiveClickListener(PositiveListener listener) {
            this.listener = listener;
        }

        @Override
        public void onClick(View view) {
            CommDialog.this.dismiss();
            listener.onPositiveClick();
        }
    }

    /**
     * Callback run when the positive button is tapped.
     */
    public interface PositiveListener {
        void onPositiveClick();
    }
}
