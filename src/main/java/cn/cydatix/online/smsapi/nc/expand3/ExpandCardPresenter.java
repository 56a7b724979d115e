/*
 * Presents an SMS text card whose body can be collapsed to a configured line count and opened with
 * a toggle. onUpdate fills the view, measures the text and decides whether the toggle is needed.
 * The toggle calls onMore and onRetract, which change the line limit, remeasure, resize the text
 * and record the choice in the card state. The isUpdating flag is shared by these paths: while it
 * is set, the state is not written and resizing is not animated, so setPopup and onRecycle can
 * reuse onMore and onRetract for silent layout.
 */
package cn.cydatix.online.smsapi.nc.expand3;

import android.content.Context;
import android.graphics.Color;
import android.view.View;

import cn.cydatix.online.smsapi.entity.SmsCardData;
import cn.cydatix.online.smsapi.nc.base.CardContent;
import cn.cydatix.online.smsapi.nc.state.ExpandState;
import cn.cydatix.online.smsapi.nc.config.AnimConfig;
import cn.cydatix.online.smsapi.nc.config.ConfigLoader;
import cn.cydatix.online.smsapi.ui.widget.ExpandCollapseLayout;

public class ExpandCardPresenter extends ExpandPresenterBase implements ExpandCollapseLayout.ExpandListener {

    /**
     * While true, onMore and onRetract resize at once and leave the stored expanded flag
     * unchanged.
     */
    private boolean isUpdating;
    private AnimConfig displayConfig;

    public ExpandCardPresenter(Context context) {
        super(context);
        // Holds the animation switch and the collapsed line count, loaded once per presenter.
        displayConfig = (AnimConfig) ConfigLoader.load(context, 0);
    }

    @Override
    protected CardContent createView() {
        return createExpandView();
    }

    @Override
    public boolean onUpdate(SmsCardData data) {
        super.onUpdate(data);
        // Any exception while filling the view makes the method return false with isUpdating
        // cleared. An unparsable primary color string is one such case.
        try {
            isUpdating = true;
            view.setContentText(data.getSmsText());
            view.measureContentHeight();

            // show the toggle only when the text exceeds the collapsed line count
            if (view.getContentLineCount() > displayConfig.collapsedLineCount) {
                // For example, with collapsedLineCount 3 and a 5-line text, the text is cut to 3
                // lines and the toggle is tinted with the card's primary color.
                view.setContentMaxLines(displayConfig.collapsedLineCount);
                view.setToggleVisibility(View.VISIBLE);
                view.setToggleColor(Color.parseColor(data.getPrimaryColor()));
            } else {
                view.setToggleVisibility(View.GONE);
            }
            isUpdating = false;
            return true;
        } catch (Exception e) {
            isUpdating = false;
            return false;
        }

    }

    @Override
    public void onMore() {
        if (!isUpdating) {
            getOrCreateCardState().setExpanded(true);
        }
        // A limit of 1000 lines lets the text lay out in full, so the measured height is the
        // expanded height.
        view.setContentMaxLines(1000);
        // calculate height and animate
        int toHeight = view.measureContentHeight();
        boolean animated = (!isUpdating && displayConfig.animEnabled);
        view.animateHeight(toHeight, animated);
    }

    @Override
    public void onRetract() {
        if (!isUpdating) {
            getOrCreateCardState().setExpanded(false);
        }
        // Returns to the collapsed limit before measuring, so the target height covers only the
        // first collapsedLineCount lines.
        view.setContentMaxLines(displayConfig.collapsedLineCount);
        // calculate height and animate
        int toHeight = view.measureContentHeight();
        boolean animated = (!isUpdating && displayConfig.animEnabled);
        view.animateHeight(toHeight, animated);
    }

    @Override
    public boolean setPopup() {
        super.setPopup();
        // Opens the text fully without animation or a state change, then hides the toggle, since
        // the popup is shown only expanded.
        isUpdating = true;
        onMore();
        view.setToggleVisibility(View.GONE);
        return true;
    }

    @Override
    public void onRecycle() {
        // Restores a recycled view from the saved state; with no state the view is left as it is.
        // isUpdating keeps the restore unanimated and stops it from rewriting the state it is
        // reading.
        ExpandState cardState = getCardState();
        if (cardState != null) {
            isUpdating = true;
            if (cardState.isExpanded()) {
                onMore();
                view.setExpanded(true);
            } else {
                onRetract();
                view.setExpanded(false);
            }
            isUpdating = false;
        }
    }


    /**
     * Factory for the view. An override can return another ExpandView while this presenter stays
     * its toggle listener.
     */
    protected ExpandView createExpandView() {
        return new ExpandContentView(context, this);
    }
}
