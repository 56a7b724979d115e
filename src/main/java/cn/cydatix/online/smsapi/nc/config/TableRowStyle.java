package cn.cydatix.online.smsapi.nc.config;

import android.content.Context;
import android.graphics.Color;

import static cn.cydatix.online.util.DisplayUtil.dpToPx;

/**
 * Name/content table rows (config 100): widths in px, text sizes in sp, colours as ints.
 */
public class TableRowStyle {
    public int rowPaddingTop;
    public int titleTextColor = Color.parseColor("#999999"), titleTextSize = 14, titlePaddingLeft, titleMaxLines = 2, titleWidth;
    public int contentTextColor = Color.parseColor("#333333"), contentTextSize = 14, contentPaddingRight, contentMaxLines = 5, contentWidth;

    public TableRowStyle(Context c) {
        int d10 = dpToPx(c, 10), d15 = dpToPx(c, 15);
        rowPaddingTop = dpToPx(c, 8);
        titlePaddingLeft = contentPaddingRight = d15;
        titleWidth = dpToPx(c, 80);
        // Each column gets 10dp more than its text; the rest of the card goes to the content.
        contentWidth = dpToPx(c, ConfigLoader.CARD_WIDTH) - titleWidth - 2 * d10 - 2 * d15;
    }
}
