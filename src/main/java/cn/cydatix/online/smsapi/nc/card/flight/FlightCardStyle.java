/*
 * Holds the colors, text sizes, margins and paddings that FlightCard reads while building its
 * views. The colors have fixed defaults. Every size and margin stays 0 until one of the three
 * applyStyle methods sets it. Margins and paddings come from DisplayUtil.dpToPx, and text sizes
 * are plain numbers passed to setTextSize. The three variants share the padding, header-date,
 * extras and tip values. They differ in the spacing of the time, place and airport rows and in the
 * place and destination text sizes.
 */
package cn.cydatix.online.smsapi.nc.card.flight;

import android.content.Context;

import cn.cydatix.online.smsapi.nc.style.StyleConfig;
import cn.cydatix.online.util.DisplayUtil;

public class FlightCardStyle implements StyleConfig {
    /**
     * Int margins and paddings hold pixel values and int sizes hold text sizes; all of them are 0
     * until a style method runs.
     */
    int arrivalAirportMargin;
    int arrivalAirportSize;
    int arrivalDateMargin;
    int arrivalDateSize;
    /**
     * Colors are strings for Color.parseColor in FlightCard, which throws on a malformed value.
     */
    String departureAirportColor = "#999999";
    int departureAirportMargin;
    int departureAirportSize;
    String departureDateColor = "#666666";
    int departureDateMargin;
    String departurePlaceColor = "#666666";
    int departurePlaceMargin;
    String arrivalDateColor = "#666666";
    int departurePlaceSize;
    String tipColor = "#666666";
    String arrivalTimeColor = "#333333";
    String arrivalAirportColor = "#999999";
    int arrivalTimeMargin;
    int arrivalTimeSize;
    int departureTimeMargin;
    String flightNumberColor = "#333333";
    int departureTimeSize;
    String departureTimeColor = "#333333";
    String destinationColor = "#666666";
    int tipSize;
    int tipMargin;
    int layoutBottomPadding;
    int layoutLeftPadding;
    int destinationSize;
    int destinationMargin;
    int layoutRightPadding;
    int flightNumberSize;
    int flightNumberMargin;
    int iconBottomMargin;
    int tipDividerMargin;
    int extrasMargin;
    int departureDateSize;

    @Override
    public void applyStyle1(Context context) {
        int width8dp = DisplayUtil.dpToPx(context, 8);
        int width15dp = DisplayUtil.dpToPx(context, 15);
        int width20dp = DisplayUtil.dpToPx(context, 20);
        int width6dp = DisplayUtil.dpToPx(context, 6);
        this.layoutBottomPadding = width15dp;
        this.layoutLeftPadding = width15dp;
        this.layoutRightPadding = width15dp;
        // FlightCard passes text sizes straight to TextView.setTextSize, so 14 here means 14sp.
        // Margins, by contrast, are already in pixels.
        this.flightNumberSize = 14;
        this.flightNumberMargin = width15dp;
        this.departureDateSize = 12;
        this.departureDateMargin = width15dp;
        this.arrivalDateSize = 12;
        this.arrivalDateMargin = width15dp;
        this.departureTimeSize = 30;
        this.departureTimeMargin = width6dp;
        this.departurePlaceSize = 14;
        this.departurePlaceMargin = width8dp;
        this.iconBottomMargin = width8dp;
        this.arrivalTimeSize = 30;
        this.arrivalTimeMargin = width6dp;
        this.departureAirportSize = 10;
        this.departureAirportMargin = width6dp;
        this.destinationSize = 14;
        this.destinationMargin = width8dp;
        this.arrivalAirportSize = 10;
        this.arrivalAirportMargin = width6dp;
        // The extras, divider and tip spacing are the same in all three styles.
        this.extrasMargin = width20dp;
        this.tipDividerMargin = width15dp;
        this.tipMargin = width15dp;
        this.tipSize = 12;
    }

    @Override
    public void applyStyle2(Context context) {
        DisplayUtil.dpToPx(context, 3);
        int width5dp = DisplayUtil.dpToPx(context, 5);
        int width8dp = DisplayUtil.dpToPx(context, 8);
        int width15dp = DisplayUtil.dpToPx(context, 15);
        int width20dp = DisplayUtil.dpToPx(context, 20);
        this.layoutBottomPadding = width15dp;
        this.layoutLeftPadding = width15dp;
        this.layoutRightPadding = width15dp;
        this.flightNumberSize = 14;
        this.flightNumberMargin = width15dp;
        this.departureDateSize = 12;
        this.departureDateMargin = width15dp;
        this.arrivalDateSize = 12;
        this.arrivalDateMargin = width15dp;
        this.departureTimeSize = 30;
        this.departureTimeMargin = width8dp;
        this.departurePlaceSize = 12;
        this.departurePlaceMargin = width8dp;
        this.iconBottomMargin = width8dp;
        this.arrivalTimeSize = 30;
        this.arrivalTimeMargin = width8dp;
        this.departureAirportSize = 10;
        this.departureAirportMargin = width5dp;
        this.destinationSize = 12;
        this.destinationMargin = width8dp;
        this.arrivalAirportSize = 10;
        this.arrivalAirportMargin = width5dp;
        this.extrasMargin = width20dp;
        this.tipDividerMargin = width15dp;
        this.tipMargin = width15dp;
        this.tipSize = 12;
    }

    @Override
    public void applyStyle3(Context context) {
        int width3dp = DisplayUtil.dpToPx(context, 3);
        int width8dp = DisplayUtil.dpToPx(context, 8);
        int width10dp = DisplayUtil.dpToPx(context, 10);
        int width15dp = DisplayUtil.dpToPx(context, 15);
        int width20dp = DisplayUtil.dpToPx(context, 20);
        this.layoutBottomPadding = width15dp;
        this.layoutLeftPadding = width15dp;
        this.layoutRightPadding = width15dp;
        this.flightNumberSize = 14;
        this.flightNumberMargin = width15dp;
        this.departureDateSize = 12;
        this.departureDateMargin = width15dp;
        this.arrivalDateSize = 12;
        this.arrivalDateMargin = width15dp;
        this.departureTimeSize = 30;
        this.departureTimeMargin = width10dp;
        this.departurePlaceSize = 12;
        this.departurePlaceMargin = width10dp;
        this.iconBottomMargin = width8dp;
        this.arrivalTimeSize = 30;
        this.arrivalTimeMargin = width10dp;
        this.departureAirportSize = 10;
        this.departureAirportMargin = width3dp;
        this.destinationSize = 12;
        this.destinationMargin = width10dp;
        this.arrivalAirportSize = 10;
        this.arrivalAirportMargin = width3dp;
        this.extrasMargin = width20dp;
        this.tipDividerMargin = width15dp;
        this.tipMargin = width15dp;
        this.tipSize = 12;
    }
}
