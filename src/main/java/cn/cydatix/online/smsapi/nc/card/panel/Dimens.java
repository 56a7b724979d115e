package cn.cydatix.online.smsapi.nc.card.panel;

import android.content.Context;
import android.graphics.Color;
import android.view.View;

import cn.cydatix.online.smsapi.nc.config.ConfigLoader;

import static cn.cydatix.online.util.DisplayUtil.dpToPx;

/**
 * Popup card header (config 15): sizes in px, text sizes in sp, colours as ints.
 */
public class Dimens {
    public int headerHeight;
    public float[] headerCornerRadius;
    public int logoWidth, logoHeight, logoMarginLeft, logoMarginTop, logoMarginRight, logoMarginBottom;
    public int serverPaddingLeft, rightSpacing;
    public int serverNameTextSize = 16, serverNameTextColor = Color.WHITE;
    public int serverSubTextSize = 12, serverSubTextColor = Color.parseColor("#CCFFFFFF");
    public int helpTextSize = 12, helpTextColor = Color.WHITE, helpTextVisibility = View.VISIBLE;
    public int helpIconPaddingLeft, helpIconPaddingTop, helpIconPaddingRight, helpIconPaddingBottom, helpIconWidth, helpIconHeight;
    public int saveIconPaddingLeft, saveIconPaddingTop, saveIconPaddingRight, saveIconPaddingBottom, saveIconWidth, saveIconHeight;
    public int bottomBarHeight, footerMaxWidth, footerTextSize = 12, footerTextColor = Color.WHITE, footerMarginLeft;
    public int closeIconWidth, closeIconHeight, toggleIconWidth, toggleIconHeight, toggleMarginRight;

    public Dimens(Context c) {
        int d15 = dpToPx(c, 15), d10 = dpToPx(c, 10), d5 = dpToPx(c, 5), d30 = dpToPx(c, 30);
        float r = dpToPx(c, 8);
        headerCornerRadius = new float[]{r, r, r, r, 0, 0, 0, 0};
        headerHeight = dpToPx(c, 64);
        logoWidth = logoHeight = dpToPx(c, 40);
        logoMarginLeft = d15;
        logoMarginTop = logoMarginBottom = d10;
        serverPaddingLeft = d10;
        rightSpacing = d10;
        helpIconPaddingLeft = helpIconPaddingTop = helpIconPaddingRight = helpIconPaddingBottom = d5;
        saveIconPaddingLeft = saveIconPaddingTop = saveIconPaddingRight = saveIconPaddingBottom = d5;
        helpIconWidth = helpIconHeight = saveIconWidth = saveIconHeight = d30;
        bottomBarHeight = dpToPx(c, 36);
        footerMaxWidth = dpToPx(c, ConfigLoader.CARD_WIDTH - 120);
        footerMarginLeft = d15;
        closeIconWidth = closeIconHeight = toggleIconWidth = toggleIconHeight = d30;
        toggleMarginRight = d10;
    }
}
