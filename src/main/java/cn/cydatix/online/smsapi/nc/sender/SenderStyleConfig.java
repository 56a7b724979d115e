package cn.cydatix.online.smsapi.nc.sender;

import android.content.Context;

import static cn.cydatix.online.util.DisplayUtil.dpToPx;

/**
 * Sender card (config 5): margins in px, text sizes in sp, colours as #RRGGBB.
 */
public class SenderStyleConfig {
    public int layoutPaddingBottom, dividerMarginTop;
    public String senderColor = "#333333", subjectColor = "#333333", infoColor = "#999999";
    public int senderTextSize = 14, senderMarginLeft, senderMarginTop, senderMarginRight;
    public int subjectTextSize = 18, subjectMarginLeft, subjectMarginTop, subjectMarginRight;
    public int infoTextSize = 12, infoMarginLeft, infoMarginTop, infoMarginRight;

    public SenderStyleConfig(Context c) {
        int d15 = dpToPx(c, 15), d10 = dpToPx(c, 10);
        layoutPaddingBottom = dividerMarginTop = d15;
        senderMarginLeft = senderMarginRight = subjectMarginLeft = subjectMarginRight = d15;
        infoMarginLeft = infoMarginRight = d15;
        senderMarginTop = d15;
        subjectMarginTop = infoMarginTop = d10;
    }
}
