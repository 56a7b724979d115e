package cn.cydatix.online.smsapi.nc.menu;

import android.content.Context;

import static cn.cydatix.online.util.DisplayUtil.dpToPx;

/**
 * Menu footer (config 10): sizes in px, text size in sp, colours as #RRGGBB.
 */
public class MenuStyleConfig {
    public int topDividerHeight, buttonTextSize = 14, buttonHeight, dividerWidth, dividerHeight;
    public String topDividerColor = "#E5E5E5", buttonBackgroundColor = "#FFFFFF", buttonTextColor = "#3D8AF7";
    public String dividerColor = "#E5E5E5";

    public MenuStyleConfig(Context c) {
        topDividerHeight = dividerWidth = 1;
        buttonHeight = dpToPx(c, 44);
        dividerHeight = dpToPx(c, 24);
    }
}
