/*
 * Builds the bank bill card as a RelativeLayout whose children are placed relative to each other
 * through fixed ids. buildContent loads the CardStyle config, which createView reads for every
 * margin, color and text size, so buildContent must run before createView. The setters write into
 * views that exist only after createView. Ids 1 to 7 go to the bank name, title, amount, label,
 * period, divider and icon, and the date view has no id.
 */
package cn.cydatix.online.smsapi.nc.bankcard;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.cydatix.online.smsapi.nc.base.BasePopup;
import cn.cydatix.online.smsapi.nc.base.CardPresenter;
import cn.cydatix.online.smsapi.nc.config.ConfigLoader;
import cn.cydatix.online.smsapi.ui.widget.DotPatternView;
import cn.cydatix.online.smsapi.ui.widget.InfoTableLayout;
import cn.cydatix.online.smsapi.ui.widget.MultiLineTextView;
import cn.cydatix.online.util.AssetReader;
import cn.cydatix.online.util.DisplayUtil;

import java.util.Map;

public class CardViewImpl extends BasePopup implements BankCardView {

    private CardStyle styleConfig;

    private DotPatternView dividerView;

    private MultiLineTextView bankNameView;

    private MultiLineTextView dateView;

    private MultiLineTextView titleView;

    private InfoTableLayout detailsView;

    private MultiLineTextView amountView;

    private MultiLineTextView periodView;


    public CardViewImpl(Context context, CardPresenter cardPresenter) {
        super(context, cardPresenter);
    }

    /**
     * Sizes the params from dimensions only when it holds exactly a width and a height, otherwise
     * wrap-content both ways. A rule array with one element adds a verb-only rule such as
     * ALIGN_PARENT_RIGHT; two or more elements add the verb with the second element as anchor id.
     * Null entries or a null rules array add nothing, and the bottom margin stays 0.
     */
    private void applyLayoutParams(View view, int[] dimensions, int leftMargin, int topMargin, int rightMargin, int[]... rules) {
        RelativeLayout.LayoutParams params = (dimensions != null && dimensions.length == 2) ? new RelativeLayout.LayoutParams(dimensions[0], dimensions[1]) : new RelativeLayout.LayoutParams(-2, -2);

        if (rules != null && rules.length > 0) {
            for (int[] rule : rules) {
                if (rule != null) {
                    if (rule.length > 1) {
                        params.addRule(rule[0], rule[1]);
                    } else {
                        params.addRule(rule[0]);
                    }
                }
            }
        }

        params.leftMargin = leftMargin;
        params.topMargin = topMargin;
        params.rightMargin = rightMargin;
        view.setLayoutParams(params);
    }

    /**
     * Sets the id unless it is -1, and sets bottom padding only when it is non-zero, which also
     * sets the other three sides to 0. Color.parseColor throws IllegalArgumentException on a color
     * string it cannot read; non-text views skip styling but are still added to parent.
     */
    private void addStyledView(ViewGroup parent, View view, int id, int bottomPadding, String color, int textSize) {
        if (id != -1) {
            view.setId(id);
        }

        if (bottomPadding != 0) {
            view.setPadding(0, 0, 0, bottomPadding);
        }

        if (view instanceof MultiLineTextView) {
            MultiLineTextView multiLine = (MultiLineTextView) view;
            multiLine.setTextColor(Color.parseColor(color));
            multiLine.setTextSize(textSize);
        }

        if (view instanceof TextView) {
            TextView textView = (TextView) view;
            textView.setTextColor(Color.parseColor(color));
            textView.setTextSize(textSize);
        }

        parent.addView(view);
    }

    @Override
    protected void buildContent() {
        // Key 1 selects the bank card style, and the cast requires the loader to return a
        // CardStyle for it.
        styleConfig = (CardStyle) ConfigLoader.load(context, 1);
    }

    @Override
    public void setContentVisibility(int i) {
        dividerView.setVisibility(i);
        detailsView.setVisibility(i);
    }

    @Override
    public void setTitle(String title) {
        titleView.setText(title);
    }

    @Override
    public void setDetails(Map<String, String> details) {
        detailsView.populate(details);
    }

    @Override
    public void refresh() {
        // Only the details table is reset here; the text views keep their last values until set
        // again.
        detailsView.recycleRows();
    }

    @Override
    public void setTitleColor(int i) {
        titleView.setTextColor(i);
    }

    @Override
    public void setDate(String date) {
        dateView.setText(date);
    }

    @Override
    public void setPeriod(String period) {
        periodView.setText(period);
    }

    @Override
    public void setBankName(String bankName) {
        bankNameView.setText(bankName);
    }

    @Override
    public void setAmount(String amount) {
        amountView.setText(amount);
    }

    @Override
    public View createView() {
        RelativeLayout contentLayout = new RelativeLayout(context);

        // Width matches the parent and height wraps content; LinearLayout params mean this layout
        // expects a LinearLayout parent.
        contentLayout.setLayoutParams(new LinearLayout.LayoutParams(-1, -2));
        contentLayout.setPadding(0, styleConfig.contentPaddingTop, 0, 0);

        bankNameView = new MultiLineTextView(context);

        applyLayoutParams(bankNameView, null, styleConfig.bankNameMarginLeft, 0, styleConfig.bankNameMarginRight, (int[]) null);
        addStyledView(contentLayout, bankNameView, 1, 0, styleConfig.bankNameColor, styleConfig.bankNameTextSize);

        ImageView iconView = new ImageView(context);

        // The icon sits at the right edge below the bank name (id 1), sized by the config; id 7
        // lets the title stay to its left.
        applyLayoutParams(iconView, new int[]{styleConfig.iconWidth, styleConfig.iconHeight}, 0, 0, styleConfig.iconMarginRight, new int[]{RelativeLayout.ALIGN_PARENT_RIGHT}, new int[]{RelativeLayout.BELOW, 1});
        iconView.setId(7);

        byte[] iconData = AssetReader.readAsset(context, "icon_bank.png");
        // A missing or empty asset leaves the icon without a bitmap, but it still takes its
        // configured size.
        if (!(iconData == null || iconData.length == 0)) {
            iconView.setImageBitmap(BitmapFactory.decodeByteArray(iconData, 0, iconData.length));
        }

        contentLayout.addView(iconView);
        titleView = new MultiLineTextView(context);

        // The title spans from the left edge up to the icon, below the bank name.
        applyLayoutParams(titleView, null, styleConfig.titleMarginLeft, styleConfig.titleMarginTop, 0, new int[]{RelativeLayout.BELOW, 1}, new int[]{RelativeLayout.LEFT_OF, 7}, new int[]{RelativeLayout.ALIGN_PARENT_LEFT});
        titleView.setLineSpacing(1.0f, DisplayUtil.dpToPx(context, 6));
        addStyledView(contentLayout, titleView, 2, 0, styleConfig.titleColor, styleConfig.titleTextSize);

        amountView = new MultiLineTextView(context);

        applyLayoutParams(amountView, null, styleConfig.amountMarginLeft, styleConfig.amountMarginTop, 0, new int[]{RelativeLayout.BELOW, 2});
        addStyledView(contentLayout, amountView, 3, 0, styleConfig.amountColor, styleConfig.amountTextSize);

        dateView = new MultiLineTextView(context);

        // The date sits right-aligned under the title and shares the amount's baseline, so both
        // read as one row.
        applyLayoutParams(dateView, null, 0, styleConfig.dateMarginTop, styleConfig.dateMarginRight, new int[]{RelativeLayout.BELOW, 2}, new int[]{RelativeLayout.ALIGN_PARENT_RIGHT}, new int[]{RelativeLayout.ALIGN_BASELINE, 3});
        addStyledView(contentLayout, dateView, -1, 0, styleConfig.dateColor, styleConfig.dateTextSize);

        MultiLineTextView lastDaysView = new MultiLineTextView(context);

        applyLayoutParams(lastDaysView, null, styleConfig.labelMarginLeft, styleConfig.labelMarginTop, 0, new int[]{RelativeLayout.ALIGN_PARENT_LEFT}, new int[]{RelativeLayout.BELOW, 3});
        lastDaysView.setText("\u8d26\u5355\u65f6\u95f4");
        // Fixed label; periodView is baseline-aligned to it on the same row.
        addStyledView(contentLayout, lastDaysView, 4, 0, styleConfig.labelColor, styleConfig.labelTextSize);

        periodView = new MultiLineTextView(context);

        applyLayoutParams(periodView, null, 0, styleConfig.periodMarginTop, styleConfig.periodMarginRight, new int[]{RelativeLayout.BELOW, 3}, new int[]{RelativeLayout.ALIGN_PARENT_RIGHT}, new int[]{RelativeLayout.ALIGN_BASELINE, 4});
        addStyledView(contentLayout, periodView, 5, styleConfig.bottomPadding, styleConfig.periodColor, styleConfig.periodTextSize);

        dividerView = new DotPatternView(context);
        // The dotted divider is full width and 2 dp tall, below the period row;
        // setContentVisibility hides it together with the details table.
        RelativeLayout.LayoutParams dividerParams = new RelativeLayout.LayoutParams(-1, DisplayUtil.dpToPx(context, 2));

        dividerParams.addRule(RelativeLayout.BELOW, 5);
        dividerView.setLayoutParams(dividerParams);
        dividerView.setId(6);
        contentLayout.addView(dividerView);

        detailsView = new InfoTableLayout(context);

        RelativeLayout.LayoutParams detailParams = new RelativeLayout.LayoutParams(-1, -2);

        detailParams.addRule(RelativeLayout.BELOW, 6);
        detailsView.setLayoutParams(detailParams);
        // The details table repeats the period's bottom padding, so the card ends with the same
        // gap whether or not details are shown.
        detailsView.setPadding(0, 0, 0, styleConfig.bottomPadding);
        contentLayout.addView(detailsView);
        return contentLayout;
    }
}
