package cn.cydatix.online.smsapi.nc.expand2;

import android.content.Context;
import android.graphics.Color;

import static cn.cydatix.online.util.DisplayUtil.dpToPx;

/**
 * Title, subtitle and text card (config 103): sizes in px, text sizes in sp, colours as ints.
 */
public class ExpandStyle {
    public int paddingLeft, paddingTop, paddingRight, paddingBottom;
    public int titleColor = Color.parseColor("#333333"), titleSize = 18;
    public int titleMarginLeft, titleMarginTop, titleMarginRight, titleMarginBottom;
    public int subtitleColor = Color.parseColor("#666666"), subtitleSize = 14;
    public float subtitleLineSpacingExtra, subtitleLineSpacingMultiplier = 1.0f;
    public int subtitleMarginLeft, subtitleMarginTop, subtitleMarginRight, subtitleMarginBottom;
    public int dividerMarginLeft, dividerMarginTop, dividerMarginRight, dividerMarginBottom;
    public int dividerRadius, dividerDistance, dividerColor = Color.parseColor("#E5E5E5");
    public int contentPaddingLeft, contentPaddingTop, contentPaddingRight, contentPaddingBottom;
    public int contentTextSize = 12, contentColor = Color.parseColor("#666666");

    public ExpandStyle(Context c) {
        int d15 = dpToPx(c, 15), d10 = dpToPx(c, 10);
        paddingLeft = paddingRight = d15;
        paddingTop = paddingBottom = d10;
        titleMarginTop = d10;
        subtitleMarginTop = dpToPx(c, 5);
        subtitleLineSpacingExtra = dpToPx(c, 3);
        dividerMarginTop = dividerMarginBottom = d10;
        dividerRadius = dpToPx(c, 2);
        dividerDistance = dpToPx(c, 4);
        contentPaddingTop = contentPaddingBottom = d10;
    }
}
