/*
 * Builds a train-ticket card as one RelativeLayout and exposes setters that write each field.
 * Views get small fixed integer ids and are placed with RelativeLayout rules that name those ids,
 * so an id and every rule that names it must change together. Styling comes from the settings that
 * buildContent loads and createView reads, so buildContent has to run first. From top to bottom:
 * train number and gate, date, time, then origin and destination with the train icon centered
 * above the origin, then the extra-info table, a divider and the notice.
 */
package cn.cydatix.online.smsapi.nc.train;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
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

public class TrainCardView extends BasePopup implements TrainInfoView{

    private TextView trainNumberText;

    private TextView originText;
    private TextView destinationText;

    private MultiLineTextView timeText;
    private MultiLineTextView timeHintText;

    private TextView dateText;
    private TextView dateHintText;

    private TextView gateText;

    private TextView gateLabelText;

    private TextView noticeText;

    private InfoTableLayout extraInfoView;

    private DotPatternView dividerView;

    /**
     * Holds the sizes, margins, text sizes and colors for each view. Colors are strings that
     * Color.parseColor turns into ints.
     */
    private TrainStyle trainStyle;

    public TrainCardView(Context context, CardPresenter presenter) {
        super(context, presenter);
    }

    /**
     * Each rule array is {verb} for a parent-relative rule or {verb, anchorId} for a rule that
     * names another view. Null entries are skipped and extra elements ignored. Only the left, top
     * and right margins are set, and the new params replace any the view had.
     */
    private void applyLayoutMargins(View view, int left, int top, int right, int width, int height, int[]...rids) {
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(width, height);
        for (int[] rid : rids) {
            if (rid == null) {
                continue;
            }
            if (rid.length > 1) {
                lp.addRule(rid[0], rid[1]);
            } else {
                lp.addRule(rid[0]);
            }
        }
        lp.leftMargin = left;
        lp.rightMargin = right;
        lp.topMargin = top;
        view.setLayoutParams(lp);
    }

    /**
     * Same as applyLayoutMargins with all margins zero.
     */
    private void applyLayout(View view, int width, int height, int[]... rids) {
        applyLayoutMargins(view, 0, 0, 0, width, height, rids);
    }

    /**
     * A -1 for gravity, maxWidth or maxLines, or a null ellipsize, leaves that setting at the
     * view's default. The id is set before the view is added, so rules on other views can name it.
     * An unparsable color string makes Color.parseColor throw IllegalArgumentException, which
     * stops the build.
     */
    private void addStyledView(ViewGroup parent, View view, int id, TextUtils.TruncateAt ellipsize, int gravity, boolean includeFontPadding, int maxWidth, int maxLines, String textColor, int textSize) {
        view.setId(id);

        if (view instanceof TextView) {
            if (ellipsize != null) {
                ((TextView) view).setEllipsize(ellipsize);
            }
            if (gravity != -1) {
                ((TextView) view).setGravity(gravity);
            }
            TextView textView = (TextView) view;
            textView.setIncludeFontPadding(includeFontPadding);

            if (maxWidth != -1) {
                textView.setMaxWidth(maxWidth);
            }
            if (maxLines != -1) {
                textView.setMaxLines(maxLines);
            }
            textView.setTextColor(Color.parseColor(textColor));
            textView.setTextSize(textSize);
        }
        // MultiLineTextView views get color and size here; the options above apply only to
        // TextView instances.
        if (view instanceof MultiLineTextView) {
            MultiLineTextView textView = (MultiLineTextView) view;
            textView.setTextColor(Color.parseColor(textColor));
            textView.setTextSize(textSize);
        }
        parent.addView(view);
    }

    /**
     * Shortcut for plain text: no ellipsis, gravity, width or line limit, and no font padding.
     */
    private void addTextView(ViewGroup parent, View view, int id, String textColor, int textSize) {
        addStyledView(parent, view, id, null, -1, false, -1, -1, textColor, textSize);
    }


    @Override
    protected void buildContent() {
        trainStyle = (TrainStyle) ConfigLoader.load(context, 9);
    }

    @Override
    public View createView() {
        RelativeLayout root = new RelativeLayout(context);
        LinearLayout.LayoutParams rootLp = new LinearLayout.LayoutParams(-1, -2);
        root.setLayoutParams(rootLp);
        trainNumberText = new TextView(context);
        // The train number is the top-left anchor, id 1, a single line with an ellipsis.
        applyLayoutMargins(trainNumberText, trainStyle.trainNumberMarginLeft, trainStyle.trainNumberMarginTop,
                0, -2, -2, new int[][]{{RelativeLayout.ALIGN_PARENT_LEFT}});
        addStyledView(root, trainNumberText, 1, TextUtils.TruncateAt.END, -1, false, -1, 1, trainStyle.trainNumberColor, trainStyle.trainNumberTextSize);

        gateText = new TextView(context);
        // The gate sits at the right edge, sharing id 1's baseline so the first row lines up.
        applyLayoutMargins(gateText, 0, 0, trainStyle.gateMarginRight,
                -2, -2, new int[][]{{RelativeLayout.ALIGN_BASELINE, 1},
                        {RelativeLayout.ALIGN_PARENT_RIGHT}});
        addStyledView(root, gateText, 2, TextUtils.TruncateAt.END, -1, false, -1, 1, trainStyle.gateColor, trainStyle.gateTextSize);

        gateLabelText = new TextView(context);
        // The label sits left of the gate, id 2, on the same baseline; its text is fixed here.
        applyLayoutMargins(gateLabelText, 0, 0, trainStyle.gateLabelMarginRight,
                -2, -2, new int[][]{{RelativeLayout.ALIGN_BASELINE, 1},
                        {RelativeLayout.LEFT_OF, 2}});
        gateLabelText.setText("检票口");
        addStyledView(root, gateLabelText, 3, TextUtils.TruncateAt.END, -1, false, -1, 1, trainStyle.gateLabelColor, trainStyle.gateLabelTextSize);

        dateText = new TextView(context);
        applyLayoutMargins(dateText, trainStyle.dateMarginLeft, trainStyle.dateMarginTop,
                0, -2, -2, new int[][]{{RelativeLayout.ALIGN_PARENT_LEFT},
                        {RelativeLayout.BELOW, 1}});
        // The date sits below the train-number row, with a max width but no line limit.
        addStyledView(root, dateText, 4, null, -1, false, trainStyle.dateMaxWidth, -1, trainStyle.dateColor, trainStyle.dateTextSize);

        dateHintText = new TextView(context);
        // The date hint sits at the right edge on the date's baseline, id 4.
        applyLayoutMargins(dateHintText, 0, trainStyle.dateHintMarginTop, trainStyle.dateHintMarginRight,
                -2, -2, new int[][]{{RelativeLayout.ALIGN_BASELINE, 4},
                        {RelativeLayout.ALIGN_PARENT_RIGHT},
                        {RelativeLayout.BELOW, 1}});
        addStyledView(root, dateHintText, 5, null, Gravity.END, false, trainStyle.dateHintMaxWidth, 1, trainStyle.dateHintColor, trainStyle.dateHintTextSize);

        timeText = new MultiLineTextView(context);
        applyLayoutMargins(timeText, trainStyle.timeMarginLeft, trainStyle.timeMarginTop,
                0, -2, -2, new int[][]{{RelativeLayout.ALIGN_PARENT_LEFT},
                        {RelativeLayout.BELOW, 4}});
        addTextView(root, timeText, 6, trainStyle.timeColor, trainStyle.timeTextSize);

        timeHintText = new MultiLineTextView(context);
        // Id 8 goes to the time hint because id 7 is taken by the icon further down.
        applyLayoutMargins(timeHintText, 0, trainStyle.timeHintMarginTop, trainStyle.timeHintMarginRight,
                -2, -2, new int[][]{{RelativeLayout.ALIGN_BASELINE, 6},
                        {RelativeLayout.ALIGN_PARENT_RIGHT},
                        {RelativeLayout.BELOW, 4}});
        addTextView(root, timeHintText, 8, trainStyle.timeHintColor, trainStyle.timeHintTextSize);

        originText = new TextView(context);
        // The origin sits below the time row, id 6, and is the anchor for the destination and the
        // icon.
        applyLayoutMargins(originText, trainStyle.originMarginLeft, trainStyle.originMarginTop,
                0, -2, -2, new int[][]{{RelativeLayout.ALIGN_PARENT_LEFT},
                        {RelativeLayout.BELOW, 6}});
        addStyledView(root, originText, 9, TextUtils.TruncateAt.END, -1, false, trainStyle.originMaxWidth, 1, trainStyle.originColor, trainStyle.originTextSize);

        destinationText = new TextView(context);
        // The destination sits at the right edge on the origin's baseline, id 9.
        applyLayoutMargins(destinationText, 0, 0, trainStyle.destinationMarginRight,
                -2, -2, new int[][]{{RelativeLayout.ALIGN_BASELINE, 9},
                        {RelativeLayout.ALIGN_PARENT_RIGHT},
                        {RelativeLayout.BELOW, 6},
                        {RelativeLayout.CENTER_VERTICAL}});
        addStyledView(root, destinationText, 10, TextUtils.TruncateAt.END, Gravity.CENTER_VERTICAL, false, trainStyle.destinationMaxWidth, 1, trainStyle.destinationColor, trainStyle.destinationTextSize);

        ImageView imageView = new ImageView(context);
        // The icon is centered horizontally above the origin row. A missing or empty asset leaves
        // it without an image.
        applyLayout(imageView, trainStyle.iconWidth, trainStyle.iconHeight,
                new int[]{RelativeLayout.CENTER_HORIZONTAL},
                new int[]{RelativeLayout.ABOVE, 9});
        imageView.setId(7);
        byte[] data = AssetReader.readAsset(context, "icon_train.png");
        if(data != null && data.length != 0) {
            Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
            imageView.setImageBitmap(bitmap);
        }
        root.addView(imageView);

        extraInfoView = new InfoTableLayout(context);
        // The extra-info table spans the full width below the destination, id 10. Its bottom
        // padding sets the gap to the divider.
        applyLayoutMargins(extraInfoView, 0, trainStyle.extraInfoMarginTop,
                0, -1, -2, new int[][]{{RelativeLayout.BELOW, 10}});
        extraInfoView.setId(11);
        extraInfoView.setPadding(0, 0, 0, trainStyle.extraInfoPaddingBottom);
        root.addView(extraInfoView);

        dividerView = new DotPatternView(context);
        // The divider's 2 dp height is converted to pixels by DisplayUtil.
        applyLayout(dividerView, -1, DisplayUtil.dpToPx(context, 2),
                new int[][]{{RelativeLayout.BELOW, 11}});
        dividerView.setId(12);
        root.addView(dividerView);

        noticeText = new TextView(context);
        // The notice has no id, since no other view is placed relative to it. It is styled
        // directly rather than through addStyledView.
        applyLayoutMargins(noticeText, 0, trainStyle.noticeMarginTop, 0,
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT, new int[][]{{RelativeLayout.BELOW, 12}});
        noticeText.setPadding(trainStyle.noticePadding, 0, trainStyle.noticePadding, trainStyle.noticePadding);
        noticeText.setTextColor(Color.parseColor(trainStyle.noticeColor));
        noticeText.setTextSize(trainStyle.noticeTextSize);

        root.addView(noticeText);
        return root;
    }

    @Override
    public void setNoticeVisibility(int visibility) {
        noticeText.setVisibility(visibility);
    }

    @Override
    public void setNotice(String notice) {
        noticeText.setText(notice);
    }

    @Override
    public void setDividerVisibility(int visibility) {
        dividerView.setVisibility(visibility);
    }

    @Override
    public void setTrainNumber(String trainNumber) {
        trainNumberText.setText(trainNumber);
    }

    @Override
    public void setOrigin(String origin) {
        originText.setText(origin);
    }

    @Override
    public void setDestination(String destination) {
        destinationText.setText(destination);
    }

    @Override
    public void setDate(String date) {
        dateText.setText(date);
    }

    @Override
    public void setDateHint(String dateHint) {
        dateHintText.setText(dateHint);
    }

    @Override
    public void setTime(String time) {
        timeText.setText(time);
    }

    @Override
    public void setTimeHint(String timeHint) {
        timeHintText.setText(timeHint);
    }

    @Override
    public void setGate(String gate) {
        gateText.setText(gate);
    }

    /**
     * Switches only the gate label, id 3. gateText keeps its own visibility and shows whatever
     * setGate wrote.
     */
    @Override
    public void setGateVisibility(int visibility) {
        gateLabelText.setVisibility(visibility);
    }

    @Override
    public void setExtraInfo(Map<String, String> data) {
        // Passes the leftover entries to InfoTableLayout.populate.
        extraInfoView.populate(data);
    }

    @Override
    public void setExtraVisibility(int visibility) {
        extraInfoView.setVisibility(visibility);
    }

    /**
     * Only the extra-info table is reset here; the text fields are overwritten on the next update.
     */
    @Override
    public void refresh() {
        extraInfoView.recycleRows();
    }
}
