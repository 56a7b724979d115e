package cn.cydatix.online.smsapi.nc.config;

import android.content.Context;
import android.graphics.Color;

import static cn.cydatix.online.util.DisplayUtil.dpToPx;

/**
 * Message rows under a title (config 102): margins in px, text size in sp, colour as int.
 */
public class ItemStyle {
    public int titleMarginLeft, titleMarginTop, titleMarginRight, titleMarginBottom, firstTopMargin, otherTopMargin;
    public int textColor = Color.parseColor("#666666"), textSize = 12;
    public int contentMarginLeft, contentMarginTop, contentMarginRight, contentMarginBottom;

    public ItemStyle(Context c) {
        int d15 = dpToPx(c, 15), d10 = dpToPx(c, 10);
        titleMarginLeft = titleMarginRight = contentMarginRight = d15;
        titleMarginTop = otherTopMargin = d10;
        firstTopMargin = d15;
        contentMarginLeft = dpToPx(c, 25);
        contentMarginTop = dpToPx(c, 5);
    }
}
