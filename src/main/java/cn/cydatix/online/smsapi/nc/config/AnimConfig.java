package cn.cydatix.online.smsapi.nc.config;

import android.content.Context;

import cn.cydatix.online.smsapi.nc.style.StyleConfig;

import static cn.cydatix.online.util.DisplayUtil.dpToPx;

/**
 * Card sizes (px, radii in dp) and the collapse and animation settings every card part shares.
 * The animation switch is read under several names; all hold the same value.
 */
public class AnimConfig implements StyleConfig {
    public int width;
    public int cardWidth;
    public int contentWidth;
    public int horizontalPadding;
    public int padding;
    public int minHeight;
    public int maxHeight;
    public int shadowWidth;
    public int cornerRadius = 8;
    public int radius = 8;
    public int duration = 300;
    public int collapsedLineCount = 5;
    public boolean enabled = true;
    public boolean animate = true;
    public boolean animated = true;
    public boolean animationEnabled = true;
    public boolean animEnabled = true;
    /** True: a checked header toggle (its default) shows the card body, unchecked the original text. */
    public boolean expandOnCheck = true;
    public String defaultColor = "#3D8AF7";

    @Override
    public void applyStyle1(Context context) {
        setWidth(context, 260);
    }

    @Override
    public void applyStyle2(Context context) {
        setWidth(context, 280);
    }

    @Override
    public void applyStyle3(Context context) {
        setWidth(context, 300);
    }

    private void setWidth(Context context, int widthDp) {
        width = cardWidth = dpToPx(context, widthDp);
        horizontalPadding = padding = dpToPx(context, 15);
        contentWidth = width - 2 * padding;
        minHeight = dpToPx(context, 40);
        maxHeight = dpToPx(context, 320);
        shadowWidth = dpToPx(context, 3);
    }
}
