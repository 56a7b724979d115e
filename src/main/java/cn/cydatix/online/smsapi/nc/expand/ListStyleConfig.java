package cn.cydatix.online.smsapi.nc.expand;

import android.content.Context;
import android.graphics.Color;

import static cn.cydatix.online.util.DisplayUtil.dpToPx;

/**
 * Table card (config 3): text sizes in sp (the content shrinks down to minContentSize to fit two
 * or three lines), margins in px, colours as ints.
 */
public class ListStyleConfig {
    public int contentSize = 22, minContentSize = 14, twoLineMaxSize = 18, threeLineMaxSize = 16;
    public int paddingLeft, paddingTop, paddingRight, paddingBottom;
    public int titleColor = Color.parseColor("#333333"), titleSize = 14;
    public int titleMarginLeft, titleMarginTop, titleMarginRight, titleMarginBottom;
    public int contentColor = Color.parseColor("#333333");
    public float lineSpacingMultiplier = 1.0f, lineSpacingExtra;
    public int contentMarginLeft, contentMarginTop, contentMarginRight, contentMarginBottom;
    public int listMarginLeft, listMarginTop, listMarginRight, listMarginBottom;
    public int expandMarginLeft, expandMarginTop, expandMarginRight, expandMarginBottom;
    public int dividerHeight, dividerMarginLeft, dividerMarginTop, dividerMarginRight, dividerMarginBottom;
    public int noteSize = 12, noteColor = Color.parseColor("#999999");
    public int noteMarginLeft, noteMarginTop, noteMarginRight, noteMarginBottom;

    public ListStyleConfig(Context c) {
        int d15 = dpToPx(c, 15), d10 = dpToPx(c, 10), d5 = dpToPx(c, 5);
        paddingLeft = paddingRight = d15;
        paddingTop = paddingBottom = d10;
        titleMarginTop = d5;
        contentMarginTop = d5;
        lineSpacingExtra = dpToPx(c, 3);
        listMarginTop = d10;
        expandMarginTop = d5;
        dividerHeight = dpToPx(c, 2);
        dividerMarginTop = d10;
        noteMarginTop = d10;
    }
}
