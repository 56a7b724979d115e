package cn.cydatix.online.smsapi.nc.train;

import android.content.Context;

import cn.cydatix.online.smsapi.nc.config.ConfigLoader;

import static cn.cydatix.online.util.DisplayUtil.dpToPx;

/**
 * Train ticket card (config 9): margins and widths in px, text sizes in sp, colours as #RRGGBB.
 */
public class TrainStyle {
    public int trainNumberMarginLeft, trainNumberMarginTop, trainNumberTextSize = 14;
    public String trainNumberColor = "#333333";
    public int gateMarginRight, gateTextSize = 14, gateLabelMarginRight, gateLabelTextSize = 12;
    public String gateColor = "#333333", gateLabelColor = "#999999";
    public int dateMarginLeft, dateMarginTop, dateMaxWidth, dateTextSize = 12;
    public String dateColor = "#666666";
    public int dateHintMarginTop, dateHintMarginRight, dateHintMaxWidth, dateHintTextSize = 12;
    public String dateHintColor = "#666666";
    public int timeMarginLeft, timeMarginTop, timeTextSize = 30;
    public String timeColor = "#333333";
    public int timeHintMarginTop, timeHintMarginRight, timeHintTextSize = 30;
    public String timeHintColor = "#333333";
    public int originMarginLeft, originMarginTop, originMaxWidth, originTextSize = 14;
    public String originColor = "#666666";
    public int destinationMarginRight, destinationMaxWidth, destinationTextSize = 14;
    public String destinationColor = "#666666";
    public int iconWidth, iconHeight, extraInfoMarginTop, extraInfoPaddingBottom;
    public int noticeMarginTop, noticePadding, noticeTextSize = 12;
    public String noticeColor = "#666666";

    public TrainStyle(Context c) {
        int d15 = dpToPx(c, 15), d10 = dpToPx(c, 10), d6 = dpToPx(c, 6);
        int half = dpToPx(c, ConfigLoader.CARD_WIDTH / 2 - 30);
        trainNumberMarginLeft = trainNumberMarginTop = d15;
        gateMarginRight = d15;
        gateLabelMarginRight = dpToPx(c, 4);
        dateMarginLeft = dateHintMarginRight = timeMarginLeft = timeHintMarginRight = d15;
        originMarginLeft = destinationMarginRight = d15;
        dateMarginTop = dateHintMarginTop = d15;
        timeMarginTop = timeHintMarginTop = d6;
        originMarginTop = dpToPx(c, 8);
        dateMaxWidth = dateHintMaxWidth = originMaxWidth = destinationMaxWidth = half;
        iconWidth = dpToPx(c, 40);
        iconHeight = dpToPx(c, 16);
        extraInfoMarginTop = dpToPx(c, 20);
        extraInfoPaddingBottom = d15;
        noticeMarginTop = d10;
        noticePadding = d15;
    }
}
