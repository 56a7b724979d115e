package cn.cydatix.online.smsapi.nc.options;

import android.content.Context;

import static cn.cydatix.online.util.DisplayUtil.dpToPx;

/**
 * Option (evaluate) card (config 6): margins in px, text sizes in sp, colours as #RRGGBB.
 */
public class OptionStyleConfig {
    public int iconWidth, iconHeight, iconPaddingLeft, iconPaddingTop, iconPaddingRight, iconPaddingBottom;
    public int itemTextSize = 14, layoutPaddingTop, layoutPaddingBottom;
    public String itemLabelColor = "#333333", guidanceColor = "#333333", tipColor = "#999999";
    public int guidanceTextSize = 14, guidanceMarginLeft, guidanceMarginRight, guidanceMarginBottom;
    public int tipTextSize = 12, tipMarginLeft, tipMarginTop, tipMarginRight;

    public OptionStyleConfig(Context c) {
        int d15 = dpToPx(c, 15), d10 = dpToPx(c, 10), d5 = dpToPx(c, 5);
        iconWidth = iconHeight = dpToPx(c, 30);
        iconPaddingLeft = iconPaddingTop = iconPaddingRight = iconPaddingBottom = d5;
        layoutPaddingTop = layoutPaddingBottom = d10;
        guidanceMarginLeft = guidanceMarginRight = tipMarginLeft = tipMarginRight = d15;
        guidanceMarginBottom = d10;
        tipMarginTop = d5;
    }
}
