package cn.cydatix.online.smsapi.nc.card.panel;

import android.content.Context;
import android.graphics.Color;

import cn.cydatix.online.smsapi.nc.config.ConfigLoader;

import static cn.cydatix.online.util.DisplayUtil.dpToPx;

/**
 * Inline card header (config 11): sizes in px, title size in sp, colour as int.
 */
public class CardStyleConfig {
    public float[] cornerRadius;
    public int cardHeight, iconWidth, iconHeight, iconMarginLeft, iconMarginTop, iconMarginRight, iconMarginBottom;
    public int titleMaxWidth, titleTextSize = 15, titleTextColor = Color.WHITE;
    public int titleMarginLeft, titleMarginTop, titleMarginRight, titleMarginBottom;
    public int togglePaddingLeft, togglePaddingTop, togglePaddingRight, togglePaddingBottom, toggleWidth, toggleHeight;
    public int sharePaddingLeft, sharePaddingTop, sharePaddingRight, sharePaddingBottom, shareWidth, shareHeight;

    public CardStyleConfig(Context c) {
        float r = dpToPx(c, 8);
        cornerRadius = new float[]{r, r, r, r, 0, 0, 0, 0};
        int d15 = dpToPx(c, 15), d10 = dpToPx(c, 10);
        cardHeight = dpToPx(c, 44);
        iconWidth = iconHeight = dpToPx(c, 24);
        iconMarginLeft = d15;
        titleMarginLeft = d10;
        titleMaxWidth = dpToPx(c, ConfigLoader.CARD_WIDTH - 150);
        toggleWidth = shareWidth = dpToPx(c, 40);
        toggleHeight = shareHeight = dpToPx(c, 44);
        togglePaddingLeft = togglePaddingRight = sharePaddingLeft = sharePaddingRight = d10;
        togglePaddingTop = togglePaddingBottom = sharePaddingTop = sharePaddingBottom = d10;
    }
}
