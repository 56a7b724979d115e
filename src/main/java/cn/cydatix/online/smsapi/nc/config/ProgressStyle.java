package cn.cydatix.online.smsapi.nc.config;

import android.content.Context;
import android.graphics.Color;

import static cn.cydatix.online.util.DisplayUtil.dpToPx;

/**
 * Progress rows (config 101): sizes in px, text size in sp, colours as ints.
 */
public class ProgressStyle {
    public int backgroundColor = Color.parseColor("#E5E5E5"), startColor = Color.parseColor("#7CB7FF"), endColor = Color.parseColor("#3D8AF7");
    public int barWidth, barHeight, barMarginLeft;
    public int titleMarginLeft, titleMarginTop, titleMarginRight, titleMarginBottom;
    public int rowMarginLeft, rowMarginTop, rowMarginRight, rowMarginBottom, firstTopMargin, topMargin;
    public int labelTextColor = Color.parseColor("#666666"), labelTextSize = 12, labelMarginLeft;

    public ProgressStyle(Context c) {
        int d15 = dpToPx(c, 15), d10 = dpToPx(c, 10);
        barWidth = dpToPx(c, ConfigLoader.CARD_WIDTH - 100);
        barHeight = dpToPx(c, 6);
        barMarginLeft = dpToPx(c, 13);
        titleMarginLeft = titleMarginRight = rowMarginRight = d15;
        titleMarginTop = topMargin = d10;
        firstTopMargin = d15;
        rowMarginLeft = d15;
        rowMarginTop = dpToPx(c, 5);
        labelMarginLeft = d10;
    }
}
