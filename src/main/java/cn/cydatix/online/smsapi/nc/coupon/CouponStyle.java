package cn.cydatix.online.smsapi.nc.coupon;

import android.content.Context;

import static cn.cydatix.online.util.DisplayUtil.dpToPx;

/**
 * Coupon card (config 99): margins in px, text sizes in sp, colours as #RRGGBB.
 */
public class CouponStyle {
    public int validLabelMarginLeft, validLabelMarginTop, validLabelSize = 12;
    public String validLabelColor = "#999999", validDateColor = "#333333", titleColor = "#333333";
    public int validDateMarginTop, validDateSize = 14;
    public int titleMarginLeft, titleMarginTop, titleMarginRight, titleSize = 22;
    public int dividerMarginTop;
    public String backgroundColor = "#F5F5F5", contentColor = "#666666";
    public int contentPaddingLeft, contentPaddingTop, contentPaddingRight, contentPaddingBottom, contentTextSize = 12;

    public CouponStyle(Context c) {
        int d15 = dpToPx(c, 15), d10 = dpToPx(c, 10), d5 = dpToPx(c, 5);
        validLabelMarginLeft = titleMarginLeft = titleMarginRight = d15;
        validLabelMarginTop = titleMarginTop = d15;
        validDateMarginTop = d5;
        dividerMarginTop = d15;
        contentPaddingLeft = contentPaddingRight = d10;
        contentPaddingTop = contentPaddingBottom = d10;
    }
}
