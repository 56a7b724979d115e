package cn.cydatix.online.smsapi.nc.card.text;

import android.content.Context;
import android.graphics.Color;

import static cn.cydatix.online.util.DisplayUtil.dpToPx;

/**
 * Fraud text card (config 16): sizes in px, text sizes in sp, colours as ints.
 */
public class TextCardStyleConfig {
    public int paddingLeft, paddingTop, paddingRight, paddingBottom;
    public float lineSpacingExtra, lineSpacingMultiplier = 1.0f;
    public int titleTextSize = 14, titleTextColor = Color.parseColor("#333333");
    public int subtitleTextColor = Color.parseColor("#999999"), subtitleTextSize = 12, subtitleTopMargin;
    public int watermarkWidth, watermarkHeight;

    public TextCardStyleConfig(Context c) {
        paddingLeft = paddingRight = paddingTop = paddingBottom = dpToPx(c, 15);
        lineSpacingExtra = dpToPx(c, 4);
        subtitleTopMargin = dpToPx(c, 10);
        watermarkWidth = watermarkHeight = dpToPx(c, 80);
    }
}
