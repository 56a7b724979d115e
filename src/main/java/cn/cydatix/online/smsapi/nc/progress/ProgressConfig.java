package cn.cydatix.online.smsapi.nc.progress;

import android.content.Context;

import static cn.cydatix.online.util.DisplayUtil.dpToPx;

/**
 * Progress card (config 2): rows shown before 更多, paddings and margins in px.
 */
public class ProgressConfig {
    public int collapseThreshold = 3;
    public int bottomPadding, marginLeft, marginTop, marginRight, marginBottom;

    public ProgressConfig(Context c) {
        bottomPadding = dpToPx(c, 10);
        marginLeft = marginRight = dpToPx(c, 15);
        marginTop = dpToPx(c, 5);
    }
}
