package cn.cydatix.online.smsapi.nc.expand3;

import android.content.Context;
import android.graphics.Color;

import static cn.cydatix.online.util.DisplayUtil.dpToPx;

/**
 * Original-text panel and plain text card (config 13): sizes in px, text sizes in sp.
 */
public class ExpandStyle {
    public int paddingLeft, paddingTop, paddingRight, paddingBottom;
    public float lineSpacingExtra, lineSpacingMultiplier = 1.0f;
    public int contentTextSize = 14, contentTextColor = Color.parseColor("#333333");
    public int toggleMarginTop, toggleTextSize = 14, watermarkWidth, watermarkHeight;

    public ExpandStyle(Context c) {
        paddingLeft = paddingRight = paddingTop = paddingBottom = dpToPx(c, 15);
        lineSpacingExtra = dpToPx(c, 4);
        toggleMarginTop = dpToPx(c, 10);
        watermarkWidth = watermarkHeight = dpToPx(c, 80);
    }
}
