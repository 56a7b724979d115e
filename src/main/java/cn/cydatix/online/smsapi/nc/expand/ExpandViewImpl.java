/*
 * Builds the table card's view in code: a vertical LinearLayout holding a centred header (title
 * and content), an InfoTableLayout table, an ExpandCollapseLayout arrow, a DotPatternView divider
 * and a note. The presenter drives it through ExpandView, and the arrow reports taps to that
 * presenter as an ExpandListener. The collapsed or expanded table size comes from setting the
 * table's layout height, either at once or with a ValueAnimator. setContent shrinks the content
 * text size until the text fits on a few lines. refresh puts the table height and the arrow back
 * to their starting state so the view can be reused.
 */
package cn.cydatix.online.smsapi.nc.expand;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TableRow;
import android.widget.TextView;

import cn.cydatix.online.smsapi.nc.base.BasePopup;
import cn.cydatix.online.smsapi.nc.base.CardPresenter;
import cn.cydatix.online.smsapi.nc.config.AnimConfig;
import cn.cydatix.online.smsapi.nc.config.ConfigLoader;
import cn.cydatix.online.smsapi.ui.widget.DotPatternView;
import cn.cydatix.online.smsapi.ui.widget.ExpandCollapseLayout;
import cn.cydatix.online.smsapi.ui.widget.InfoTableLayout;
import cn.cydatix.online.smsapi.ui.widget.MultiLineTextView;

import java.util.List;
import java.util.Map;

/**
 * <p>高对齐表格卡片</p>
 */
public class ExpandViewImpl extends BasePopup implements ExpandView {
    /**
     * Loaded in buildContent; its width fixes the root width and the measuring width, and its
     * duration times the height animation.
     */
    private AnimConfig animConfig;
    //文本：标题、内容、注意事项
    private TextView titleView, noteView;
    private MultiLineTextView contentView;
    //表格
    private InfoTableLayout table;
    //分隔线
    private View divider;
    //线性布局
    private LinearLayout headerLayout, rootLayout;
    //箭头
    private ExpandCollapseLayout arrow;
    /**
     * Supplies the sizes, colours and margins used by createView and the text-size limits used by
     * setContent.
     */
    private ListStyleConfig styleConfig;

    /**
     * createView casts the presenter to ExpandCollapseLayout.ExpandListener, so the presenter
     * passed here must implement it.
     */
    public ExpandViewImpl(Context context, CardPresenter presenter) {
        super(context, presenter);
    }


    /**
     * 读入表格
     *
     * @param rowData
     * @return
     */
    @Override
    public List<TableRow> loadRows(Map<String, String> rowData) {
        // The returned list is what the table reports as shown after populating, and it may differ
        // from the map's size.
        table.populate(rowData);
        return table.getShowedTableRows();
    }

    /**
     * 构造卡片内容
     */
    @Override
    protected void buildContent() {
        // createView and setContent both read these configs, so they stay null until this
        // has run.
        animConfig = (AnimConfig) ConfigLoader.load(context, 0);
        styleConfig = (ListStyleConfig) ConfigLoader.load(context, 3);
    }

    /**
     * 设置内容文字颜色
     *
     * @param color RGB颜色
     */
    @Override
    public void setContentColor(int color) {
        contentView.setTextColor(color);
    }

    /**
     * 修改表格高度
     *
     * @param height
     * @param animate
     */
    @Override
    public void animateHeight(int height, boolean animate) {
        // animate
        if (animate && Build.VERSION.SDK_INT >= 11) {
            // Starts from the table's current on-screen height, which is 0 if it hasn't been laid
            // out yet.
            ValueAnimator anim = ValueAnimator.ofInt(table.getHeight(), height).setDuration(animConfig.duration);
            anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    if (Build.VERSION.SDK_INT >= 11) {
                        // The cast holds because createView adds the table to rootLayout,
                        // which is a LinearLayout.
                        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) table.getLayoutParams();
                        // ofInt gives boxed Integer values; each frame writes one into the layout
                        // height.
                        params.height = (Integer) animation.getAnimatedValue();
                        table.setLayoutParams(params);
                    }
                }
            });
            anim.start();
        }
        // no animation
        else {
            // Without animation (animate false or API below 11), the height is set in one step.
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) table.getLayoutParams();
            params.height = height;
            table.setLayoutParams(params);
        }
    }

    /**
     * 设置标题
     *
     * @param title
     */
    @Override
    public void setTitle(String title) {
        titleView.setText(title);
    }

    /**
     * 设置是否收起
     *
     * @param expanded
     */
    @Override
    public void setExpanded(boolean expanded) {
        // Only the arrow's state changes; the presenter sets the table height separately through
        // animateHeight.
        if (expanded) {
            arrow.setStateMore(false);
        } else {
            arrow.setStateRetract(false);
        }
    }

    /**
     * 卡片是重复利用的，要重置
     */
    @Override
    public void refresh() {
        // Clears the table and drops the fixed height left by a collapse or expand, so the next
        // data is sized to its content.
        table.recycleRows();
        ViewGroup.LayoutParams params = table.getLayoutParams();
        params.height = LinearLayout.LayoutParams.WRAP_CONTENT;
        table.setLayoutParams(params);
        arrow.setStateRetract(false);
    }

    /**
     * 标题可见性
     *
     * @param visibility
     */
    @Override
    public void setTitleVisibility(int visibility) {
        titleView.setVisibility(visibility);
    }

    /**
     * 设置内容文字，并按所占行数调整字号
     *
     * @param content
     */
    @Override
    public void setContent(String content) {
        // measure content
        contentView.setText(content);
        contentView.measure(
                View.MeasureSpec.makeMeasureSpec(animConfig.width - animConfig.horizontalPadding * 2, View.MeasureSpec.AT_MOST),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        // calculate appropriate text size
        int size = styleConfig.contentSize;
        // The text width is the card width minus padding on both sides. Example: width 1000 and
        // horizontalPadding 40 give 920.
        int maxWidth = animConfig.width - animConfig.horizontalPadding * 2;
        // Shrinks the size one step at a time from contentSize, never below minContentSize. It
        // stops at one line, at two lines once size is at most twoLineMaxSize, or at three lines
        // once size is at most threeLineMaxSize. Example: contentSize 20, twoLineMaxSize 18 and
        // two lines at every size stop at 18. If contentSize is already at or below
        // minContentSize, the loop doesn't run.
        while (size > styleConfig.minContentSize) {
            int lines = contentView.countLines(content, size, maxWidth);
            if (lines == 1) {
                break;
            } else if (lines == 2) {
                if (size <= styleConfig.twoLineMaxSize) {
                    break;
                }
            } else if (lines == 3) {
                if (size <= styleConfig.threeLineMaxSize) {
                    break;
                }
            }
            size--;
        }
        contentView.setTextSize(size);
    }

    /**
     * 设置内容文字可见性
     *
     * @param visibility
     */
    @Override
    public void setContentVisibility(int visibility) {
        contentView.setVisibility(visibility);
    }

    /**
     * 设置备注内容
     *
     * @param note
     */
    @Override
    public void setNote(String note) {
        // A null or empty note keeps the previous text.
        if (note != null && note.length() > 0) {
            noteView.setText(note);
        }
    }

    /**
     * 设置表格可见性
     *
     * @param visibility
     */
    @Override
    public void setListVisibility(int visibility) {
        table.setVisibility(visibility);
    }

    /**
     * 设置分隔线可见性
     *
     * @param visibility
     */
    @Override
    public void setDividerVisibility(int visibility) {
        divider.setVisibility(visibility);
    }

    /**
     * 设置注意事项可见性
     *
     * @param visibility
     */
    @Override
    public void setNoteVisibility(int visibility) {
        noteView.setVisibility(visibility);
    }

    /**
     * 设置箭头颜色
     *
     * @param color
     */
    @Override
    public void setArrowColor(int color) {
        arrow.setColor(color);
    }

    /**
     * 设置箭头可见性
     *
     * @param visibility
     */
    @Override
    public void setArrowVisibility(int visibility) {
        arrow.setVisibility(visibility);
    }

    /**
     * 创建卡片视图
     *
     * @return
     */
    @Override
    public View createView() {
        // 1. background
        rootLayout = new LinearLayout(context);
        rootLayout.setOrientation(LinearLayout.VERTICAL);
        rootLayout.setBackgroundColor(Color.TRANSPARENT);
        rootLayout.setPadding(styleConfig.paddingLeft, styleConfig.paddingTop, styleConfig.paddingRight, styleConfig.paddingBottom);
        // The root width is fixed at animConfig.width, the same width the presenter uses to
        // measure rows.
        rootLayout.setLayoutParams(new LinearLayout.LayoutParams(animConfig.width, ViewGroup.LayoutParams.WRAP_CONTENT));

        // 2. header
        headerLayout = new LinearLayout(context);
        headerLayout.setOrientation(LinearLayout.VERTICAL);
        // Centres the title and the content horizontally within the header.
        headerLayout.setGravity(Gravity.CENTER_HORIZONTAL);

        titleView = new TextView(context);
        titleView.setTextColor(styleConfig.titleColor);
        titleView.setTextSize(styleConfig.titleSize);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.setMargins(styleConfig.titleMarginLeft, styleConfig.titleMarginTop, styleConfig.titleMarginRight, styleConfig.titleMarginBottom);
        headerLayout.addView(titleView, params);

        contentView = new MultiLineTextView(context);
        contentView.setTextColor(styleConfig.contentColor);
        contentView.setTextSize(styleConfig.contentSize);
        contentView.setLineSpacing(styleConfig.lineSpacingMultiplier, styleConfig.lineSpacingExtra);
        contentView.centerText();
        params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.setMargins(styleConfig.contentMarginLeft, styleConfig.contentMarginTop,
                styleConfig.contentMarginRight, styleConfig.contentMarginBottom);
        headerLayout.addView(contentView, params);

        // add
        rootLayout.addView(headerLayout, LinearLayout.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        // 3. content（即表格）
        table = new InfoTableLayout(context);
        params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.setMargins(styleConfig.listMarginLeft, styleConfig.listMarginTop, styleConfig.listMarginRight, styleConfig.listMarginBottom);
        // The table sits directly in a LinearLayout, which is why animateHeight can cast its
        // params to LinearLayout.LayoutParams.
        rootLayout.addView(table, params);

        // 4. arrow
        arrow = new ExpandCollapseLayout(context);
        // Arrow taps go to the presenter; ExpandPresenter implements this interface.
        arrow.setStateChangedListener((ExpandCollapseLayout.ExpandListener) presenter);
        params = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.setMargins(styleConfig.expandMarginLeft, styleConfig.expandMarginTop, styleConfig.expandMarginRight, styleConfig.expandMarginBottom);
        rootLayout.addView(arrow, params);

        // 5. divider
        divider = new DotPatternView(context);
        // The divider height comes from the style config instead of wrapping its content.
        params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, styleConfig.dividerHeight);
        params.setMargins(styleConfig.dividerMarginLeft, styleConfig.dividerMarginTop, styleConfig.dividerMarginRight, styleConfig.dividerMarginBottom);
        rootLayout.addView(divider, params);

        // 6. extended text
        noteView = new TextView(context);
        noteView.setTextSize(styleConfig.noteSize);
        noteView.setTextColor(styleConfig.noteColor);
        params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.setMargins(styleConfig.noteMarginLeft, styleConfig.noteMarginTop, styleConfig.noteMarginRight, styleConfig.noteMarginBottom);
        rootLayout.addView(noteView, params);
        // The order of addView calls is the top-to-bottom order of the card.
        return rootLayout;
    }
}
