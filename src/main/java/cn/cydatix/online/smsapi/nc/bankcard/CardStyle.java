package cn.cydatix.online.smsapi.nc.bankcard;

import android.content.Context;

import static cn.cydatix.online.util.DisplayUtil.dpToPx;

/**
 * Bank bill card (config 1): margins in px, text sizes in sp, colours as #RRGGBB.
 */
public class CardStyle {
    public int contentPaddingTop, bottomPadding;
    public int bankNameMarginLeft, bankNameMarginRight, bankNameTextSize = 14;
    public String bankNameColor = "#666666";
    public int iconWidth, iconHeight, iconMarginRight;
    public int titleMarginLeft, titleMarginTop, titleTextSize = 30;
    public String titleColor = "#333333";
    public int amountMarginLeft, amountMarginTop, amountTextSize = 12;
    public String amountColor = "#999999";
    public int dateMarginTop, dateMarginRight, dateTextSize = 14;
    public String dateColor = "#333333";
    public int labelMarginLeft, labelMarginTop, labelTextSize = 12;
    public String labelColor = "#999999";
    public int periodMarginTop, periodMarginRight, periodTextSize = 12;
    public String periodColor = "#666666";

    public CardStyle(Context c) {
        int d15 = dpToPx(c, 15), d10 = dpToPx(c, 10);
        contentPaddingTop = d15;
        bottomPadding = d10;
        bankNameMarginLeft = bankNameMarginRight = d15;
        iconWidth = iconHeight = dpToPx(c, 40);
        iconMarginRight = d15;
        titleMarginLeft = amountMarginLeft = labelMarginLeft = d15;
        titleMarginTop = d10;
        amountMarginTop = dateMarginTop = labelMarginTop = periodMarginTop = d10;
        dateMarginRight = periodMarginRight = d15;
    }
}
