/*
 * Builds the flight card's view tree in code and provides setters that fill it. buildContent loads
 * a FlightCardStyle. createView reads that style to create and place every view and stores the
 * views in fields, and the setters then write text or visibility into those fields. The header is
 * a RelativeLayout whose children refer to each other through fixed integer ids, so creation order
 * matters: each anchor is created and given its id before any view that refers to it. Apart from
 * the style, the class keeps only references to its views.
 */
package cn.cydatix.online.smsapi.nc.card.flight;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.cydatix.online.smsapi.nc.base.BasePopup;
import cn.cydatix.online.smsapi.nc.base.CardPresenter;
import cn.cydatix.online.smsapi.nc.config.ConfigLoader;
import cn.cydatix.online.smsapi.ui.widget.DotPatternView;
import cn.cydatix.online.smsapi.ui.widget.InfoTableLayout;
import cn.cydatix.online.smsapi.ui.widget.MultiLineTextView;
import cn.cydatix.online.util.AssetReader;
import cn.cydatix.online.util.DisplayUtil;

import java.util.Map;

/**
 * Flight card popup with a header of positioned fields, then an extras table, a dotted divider and
 * a tip. Every setter needs createView to have run first, because the views are only
 * created there.
 */
public class FlightCard extends BasePopup implements FlightCardView {
    private TextView arrivalAirportView;
    private MultiLineTextView arrivalTimeView;
    private TextView departureAirportView;
    private TextView departureDateView;
    private MultiLineTextView departureTimeView;
    private InfoTableLayout extrasView;
    private TextView flightNumberView;
    private TextView destinationView;
    private TextView tipView;
    private View tipDivider;
    private TextView arrivalDateView;
    private TextView departurePlaceView;
    /**
     * Assigned only in buildContent. createView reads every color, size and margin from it.
     */
    private FlightCardStyle style;

    public FlightCard(Context context, CardPresenter cardPresenter) {
        super(context, cardPresenter);
    }

    /**
     * Shorthand for addLinearView with width and height 0, which that method turns into
     * match-parent width and wrap-content height.
     */
    private void addViewWithMargins(ViewGroup layout, View view, int left, int top, int right) {
        addLinearView(layout, view, left, top, right, 0, 0);
    }

    /**
     * Adds the view with LinearLayout.LayoutParams. A width of 0 becomes -1 (match parent) and a
     * height of 0 becomes -2 (wrap content), so callers pass 0 to get the defaults. Any other
     * value, such as -1 or a pixel height, is used as given. The bottom margin is always 0.
     */
    private void addLinearView(ViewGroup layout, View view, int left, int top, int right, int width, int height) {
        if (width == 0) {
            width = -1;
        }
        if (height == 0) {
            height = -2;
        }
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, height);
        params.setMargins(left, top, right, 0);
        layout.addView(view, params);
    }

    // Each rule is either {verb} or {verb, anchorId}.
    private void addRelativeView(ViewGroup layout, View view, int topMargin, int bottomMargin, int[]... params) {
        // Every header child wraps its content in both directions. Only vertical margins are set
        // here; horizontal placement comes from the rules.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(-2, -2);
        // A null or empty rule list leaves the view with no rules, which places it at the parent's
        // top-left. Null entries inside the list are skipped.
        if (params != null && params.length > 0) {
            for (int[] param : params) {
                if (param != null) {
                    // Two-element rules carry a sibling id, as BELOW does. One-element rules are
                    // parent-relative verbs. Elements after the second are ignored.
                    if (param.length > 1) {
                        layoutParams.addRule(param[0], param[1]);
                    } else {
                        layoutParams.addRule(param[0]);
                    }
                }
            }
        }
        layoutParams.topMargin = topMargin;
        layoutParams.bottomMargin = bottomMargin;
        layout.addView(view, layoutParams);
    }

    /**
     * A value of -1 for id, maxLines or maxEms, or null for ellipsize, leaves that property
     * unchanged. Color.parseColor throws IllegalArgumentException on a malformed color string.
     * setTextSize takes the size in scaled pixels.
     */
    private void styleTextView(TextView view, int id, int maxLines, int maxEms, boolean includeFontPadding, TextUtils.TruncateAt ellipsize, String color, int textSize) {
        if (id != -1) {
            view.setId(id);
        }
        if (maxLines != -1) {
            view.setMaxLines(maxLines);
        }
        if (maxEms != -1) {
            view.setMaxEms(maxEms);
        }
        view.setIncludeFontPadding(includeFontPadding);
        if (ellipsize != null) {
            view.setEllipsize(ellipsize);
        }
        view.setTextColor(Color.parseColor(color));
        view.setTextSize(textSize);
    }

    /**
     * Keeps font padding and sets no line, width or ellipsis limits. Only the tip uses it.
     */
    private void setTextStyle(TextView view, int id, String color, int textSize) {
        setTextStyleNoLimits(view, id, true, color, textSize);
    }

    private void setTextStyleNoLimits(TextView view, int id, boolean includeFontPadding, String color, int textSize) {
        styleTextView(view, id, -1, -1, includeFontPadding, null, color, textSize);
    }

    /**
     * Sets only id, color and size on a MultiLineTextView. Unlike styleTextView, it always sets
     * the id, so callers must pass a real one.
     */
    private void setWidgetStyle(MultiLineTextView view, int id, String color, int textSize) {
        view.setId(id);
        view.setTextColor(Color.parseColor(color));
        view.setTextSize(textSize);
    }

    /**
     * Loads the style that createView reads. It must run before that method, or this.style
     * is null there.
     */
    @Override
    protected void buildContent() {
        this.style = (FlightCardStyle) ConfigLoader.load(this.context, 8);
    }

    @Override
    public void setExtraVisibility(int visibility) {
        // Takes a View visibility constant; the presenter passes 0 or 8.
        this.extrasView.setVisibility(visibility);
    }

    @Override
    public void setFlightNumber(String flightNumber) {
        this.flightNumberView.setText(flightNumber);
    }

    @Override
    public void setExtras(Map<String, String> extras) {
        // Fills the table from whatever pairs the presenter left after removing the header keys.
        this.extrasView.populate(extras);
    }

    @Override
    public void refresh() {
        // Only the extras table is involved; the header texts keep whatever was last set.
        this.extrasView.recycleRows();
    }

    @Override
    public void setTipVisibility(int visibility) {
        // The dotted divider follows the tip, so hiding the tip also hides the line above it.
        this.tipView.setVisibility(visibility);
        this.tipDivider.setVisibility(visibility);
    }

    @Override
    public void setDepartureDate(String departureDate) {
        this.departureDateView.setText(departureDate);
    }

    @Override
    public void setDepartureTime(String departureTime) {
        this.departureTimeView.setText(departureTime);
    }

    @Override
    public void setArrivalDate(String arrivalDate) {
        this.arrivalDateView.setText(arrivalDate);
    }

    @Override
    public void setArrivalTime(String arrivalTime) {
        this.arrivalTimeView.setText(arrivalTime);
    }

    @Override
    public void setDeparturePlace(String departurePlace) {
        this.departurePlaceView.setText(departurePlace);
    }

    @Override
    @SuppressLint({"ResourceType"})
    public View createView() {
        // Reads this.style throughout, so buildContent must run first. Builds a vertical column:
        // header, extras table, divider, then tip.
        LinearLayout.LayoutParams params;
        LinearLayout contentLayout = new LinearLayout(this.context);
        contentLayout.setOrientation(LinearLayout.VERTICAL);
        contentLayout.setPadding(0, 0, 0, this.style.layoutBottomPadding);
        RelativeLayout headerLayout = new RelativeLayout(this.context);
        // These params are applied to the header only after all its children have been added.
        params = new LinearLayout.LayoutParams(-1, -2);
        headerLayout.setPadding(this.style.layoutLeftPadding, 0, this.style.layoutRightPadding, 0);
        this.flightNumberView = new TextView(this.context);
        // Id 1, one line, no font padding. This is the top anchor: both date views sit BELOW it.
        styleTextView(this.flightNumberView, 1, 1, -1, false, null, this.style.flightNumberColor, this.style.flightNumberSize);
        addRelativeView(headerLayout, this.flightNumberView, this.style.flightNumberMargin, 0, new int[]{RelativeLayout.ALIGN_PARENT_LEFT});
        this.departureDateView = new TextView(this.context);
        setTextStyleNoLimits(this.departureDateView, 2, false, this.style.departureDateColor, this.style.departureDateSize);
        // Left column under the flight number. Id 2 is the baseline anchor for the arrival date.
        addRelativeView(headerLayout, this.departureDateView, this.style.departureDateMargin, 0, new int[]{RelativeLayout.ALIGN_PARENT_LEFT}, new int[]{RelativeLayout.BELOW, this.flightNumberView.getId()});
        this.arrivalDateView = new TextView(this.context);
        this.arrivalDateView.setGravity(5);
        setTextStyleNoLimits(this.arrivalDateView, 3, false, this.style.arrivalDateColor, this.style.arrivalDateSize);
        // Mirrors the departure date on the right. It is aligned to that date's baseline, pinned
        // to the parent's right edge, and also placed BELOW the flight number.
        addRelativeView(headerLayout, this.arrivalDateView, this.style.arrivalDateMargin, 0, new int[]{RelativeLayout.ALIGN_BASELINE, this.departureDateView.getId()}, new int[]{RelativeLayout.ALIGN_PARENT_RIGHT}, new int[]{RelativeLayout.BELOW, this.flightNumberView.getId()});
        this.departureTimeView = new MultiLineTextView(this.context);
        setWidgetStyle(this.departureTimeView, 4, this.style.departureTimeColor, this.style.departureTimeSize);
        // Large time under the departure date. Id 4 anchors the departure place and the arrival
        // time's baseline.
        addRelativeView(headerLayout, this.departureTimeView, this.style.departureTimeMargin, 0, new int[]{RelativeLayout.ALIGN_PARENT_LEFT}, new int[]{RelativeLayout.BELOW, this.departureDateView.getId()});
        this.departurePlaceView = new TextView(this.context);
        // One line, at most 6 ems, with no ellipsis. Id 5 anchors the icon, the destination and
        // both airport views.
        styleTextView(this.departurePlaceView, 5, 1, 6, false, null, this.style.departurePlaceColor, this.style.departurePlaceSize);
        addRelativeView(headerLayout, this.departurePlaceView, this.style.departurePlaceMargin, 0, new int[]{RelativeLayout.ALIGN_PARENT_LEFT}, new int[]{RelativeLayout.BELOW, this.departureTimeView.getId()});
        ImageView planeIcon = new ImageView(this.context);
        byte[] icon = AssetReader.readAsset(this.context, "icon_plane.png");
        // A missing or empty asset leaves the ImageView without a bitmap. The view is still added
        // with id 6, so the rest of the layout does not change.
        if (!(icon == null || icon.length == 0)) {
            planeIcon.setImageBitmap(BitmapFactory.decodeByteArray(icon, 0, icon.length));
        }
        planeIcon.setId(6);
        // Centered horizontally above the departure place row. iconBottomMargin sets the gap
        // between the icon and that row.
        addRelativeView(headerLayout, planeIcon, 0, this.style.iconBottomMargin, new int[]{RelativeLayout.ABOVE, this.departurePlaceView.getId()}, new int[]{RelativeLayout.CENTER_HORIZONTAL});
        this.arrivalTimeView = new MultiLineTextView(this.context);
        setWidgetStyle(this.arrivalTimeView, 7, this.style.arrivalTimeColor, this.style.arrivalTimeSize);
        // Right-column time, aligned to the departure time's baseline and placed BELOW the arrival
        // date.
        addRelativeView(headerLayout, this.arrivalTimeView, this.style.arrivalTimeMargin, 0, new int[]{RelativeLayout.ALIGN_BASELINE, this.departureTimeView.getId()}, new int[]{RelativeLayout.ALIGN_PARENT_RIGHT}, new int[]{RelativeLayout.BELOW, this.arrivalDateView.getId()});
        this.departureAirportView = new TextView(this.context);
        // One line, ellipsized at the end, on the left under the departure place.
        styleTextView(this.departureAirportView, 8, 1, -1, false, TextUtils.TruncateAt.END, this.style.departureAirportColor, this.style.departureAirportSize);
        addRelativeView(headerLayout, this.departureAirportView, this.style.departureAirportMargin, 0, new int[]{RelativeLayout.ALIGN_PARENT_LEFT}, new int[]{RelativeLayout.BELOW, this.departurePlaceView.getId()});
        this.destinationView = new TextView(this.context);
        styleTextView(this.destinationView, 9, 1, 6, false, null, this.style.destinationColor, this.style.destinationSize);
        // Aligned to the bottom of the departure place on the right, so the two city names share a
        // row.
        addRelativeView(headerLayout, this.destinationView, this.style.destinationMargin, 0, new int[]{RelativeLayout.ALIGN_PARENT_RIGHT}, new int[]{RelativeLayout.ALIGN_BOTTOM, this.departurePlaceView.getId()});
        this.arrivalAirportView = new TextView(this.context);
        styleTextView(this.arrivalAirportView, 10, 1, -1, false, TextUtils.TruncateAt.END, this.style.arrivalAirportColor, this.style.arrivalAirportSize);
        // Right-side airport under the place row, mirroring the departure airport.
        addRelativeView(headerLayout, this.arrivalAirportView, this.style.arrivalAirportMargin, 0, new int[]{RelativeLayout.ALIGN_PARENT_RIGHT}, new int[]{RelativeLayout.BELOW, this.departurePlaceView.getId()});
        // The header uses match-parent width and wrap-content height.
        contentLayout.addView(headerLayout, params);
        this.extrasView = new InfoTableLayout(this.context);
        // The extras table spans the column width, with extrasMargin above it.
        addViewWithMargins(contentLayout, this.extrasView, 0, this.style.extrasMargin, 0);
        this.tipDivider = new DotPatternView(this.context);
        // The divider fills the width at a fixed 2dp height, with tipDividerMargin above it.
        addLinearView(contentLayout, this.tipDivider, 0, this.style.tipDividerMargin, 0, -1, DisplayUtil.dpToPx(this.context, 2));
        this.tipView = new TextView(this.context);
        // An id of -1 leaves the tip without an id; no rule refers to it.
        setTextStyle(this.tipView, -1, this.style.tipColor, this.style.tipSize);
        // tipMargin is applied to left, top and right. The space below the tip comes from the
        // column's layoutBottomPadding.
        addViewWithMargins(contentLayout, this.tipView, this.style.tipMargin, this.style.tipMargin, this.style.tipMargin);
        return contentLayout;
    }

    @Override
    public void setDepartureAirport(String departureAirport) {
        this.departureAirportView.setText(departureAirport);
    }

    @Override
    public void setDestination(String destination) {
        this.destinationView.setText(destination);
    }

    @Override
    public void setArrivalAirport(String arrivalAirport) {
        this.arrivalAirportView.setText(arrivalAirport);
    }

    @Override
    public void setTip(String tip) {
        this.tipView.setText(tip);
    }
}
