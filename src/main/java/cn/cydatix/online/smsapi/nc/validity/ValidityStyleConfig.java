package cn.cydatix.online.smsapi.nc.validity;

import android.content.Context;

import cn.cydatix.online.smsapi.nc.config.ConfigLoader;

import static cn.cydatix.online.util.DisplayUtil.dpToPx;

/**
 * Validity card (config 4): margins in px, text sizes in sp, colours as #RRGGBB.
 */
public class ValidityStyleConfig {
    public String contentBgColor = "#F5F5F5", barColor = "#3D8AF7";
    public int contentWidth;
    public int validityLabelMarginLeft, validityLabelMarginTop, validityLabelSize = 12;
    public String validityLabelColor = "#999999";
    public int titleMarginLeft, titleMarginTop, titleSize = 22;
    public String titleColor = "#333333";
    public int labelMarginLeft, labelMarginTop, labelMarginRight, labelSize = 14;
    public String labelColor = "#666666";
    public int subtitleMarginLeft, subtitleMarginTop, subtitleMarginRight, subtitleMarginBottom, subtitleSize = 12;
    public String subtitleColor = "#999999";
    public int contentPaddingLeft, contentPaddingTop, contentPaddingRight, contentPaddingBottom, contentTextSize = 12;
    public String contentTextColor = "#666666";
    public int expandButtonWidth, expandButtonHeight;

    public ValidityStyleConfig(Context c) {
        int d15 = dpToPx(c, 15), d10 = dpToPx(c, 10), d5 = dpToPx(c, 5);
        validityLabelMarginLeft = titleMarginLeft = labelMarginLeft = subtitleMarginLeft = d15;
        validityLabelMarginTop = d15;
        titleMarginTop = labelMarginTop = d5;
        labelMarginRight = subtitleMarginRight = d15;
        subtitleMarginTop = d5;
        subtitleMarginBottom = d10;
        contentPaddingLeft = contentPaddingRight = d10;
        contentPaddingTop = contentPaddingBottom = d5;
        expandButtonWidth = expandButtonHeight = dpToPx(c, 20);
        contentWidth = dpToPx(c, ConfigLoader.CARD_WIDTH - 30) - 2 * d10 - expandButtonWidth;
    }
}
