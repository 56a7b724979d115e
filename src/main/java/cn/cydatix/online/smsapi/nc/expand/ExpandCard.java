/*
 * Shows an SMS card as a header (title and content), a key-value table and a footer note, and lets
 * the table collapse to its first five rows. onUpdate clones the card's key-value map, passes it
 * with the style id to ServiceInfoParser.parseFields for the title, content and footer, and loads
 * the entries left in the copy as table rows. Tables of more than five rows get an arrow and start
 * collapsed; onMore and onRetract resize the table from measured row heights. A user toggle saves
 * its expanded flag in the card state, and onRecycle restores that flag. The expanding flag is
 * raised around internal calls so these neither save state nor animate.
 */
package cn.cydatix.online.smsapi.nc.expand;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.TableRow;

import cn.cydatix.online.smsapi.entity.SmsCardData;
import cn.cydatix.online.smsapi.nc.base.CardContent;
import cn.cydatix.online.smsapi.nc.config.AnimConfig;
import cn.cydatix.online.smsapi.nc.config.ConfigLoader;
import cn.cydatix.online.smsapi.nc.state.ExpandState;
import cn.cydatix.online.util.ServiceInfoParser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * <p>高对齐表格卡片</p>
 */
public class ExpandCard extends ExpandPresenter {
    /**
     * 动画配置参数
     */
    private AnimConfig animConfig = (AnimConfig) ConfigLoader.load(context, 0);
    //为true时不记录展开状态，且不使用动画
    private boolean expanding;
    /**
     * 表格数据
     */
    private Map<String, String> rowData = new LinkedHashMap<String, String>();
    /**
     * 表格每一行
     */
    private List<TableRow> rows = new ArrayList<>();

    public ExpandCard(Context context) {
        super(context);
    }

    /**
     * 解析数据，根据具体情况更新视图
     */
    @Override
    public boolean onUpdate(SmsCardData cardData) {
        // Runs before any view change; updateRows later reads the inherited cardData for the arrow
        // colour.
        super.onUpdate(cardData);
        // Works on a shallow copy so changes made to temp never reach the map held by cardData;
        // the cast needs the map to be a HashMap.
        Map<String, String> temp = (HashMap<String, String>) cardData.getKeyValueMap().clone();
        // Turns the numeric style id into a string key by concatenating it with an empty string.
        String styleKey = cardData.getStyleId() + "";
        // fields[0]:标题
        // fields[1]:内容
        // fields[2]:注意事项
        String[] fields = ServiceInfoParser.parseFields(styleKey, temp);
        // parseFields must return at least three entries, or reading index 2 below throws.
        String title = fields[0];
        String content = fields[1];
        String footer = fields[2];
        // The card is reused, so rows from the previous message are dropped before the new ones
        // are added.
        rowData.clear();
        //如果表格数据不为空，添加数据
        if (temp != null && temp.size() > 0) rowData.putAll(temp);

        // 1. empty
        if (applyEmptyState(content, rowData, cardData.getSmsText())) return true;

        // 2. header
        if (content != null && content.length() > 0) {
            // The title only shows when there is content; INVISIBLE keeps its space, so the
            // content stays in the same place.
            if (title != null && title.length() > 0) {
                view.setTitle(title);
                view.setTitleVisibility(View.VISIBLE);
            } else {
                view.setTitleVisibility(View.INVISIBLE);
            }

            view.setContent(content);
            // Color.parseColor throws on an unparsable colour string, and nothing here catches it,
            // so the exception leaves onUpdate.
            view.setContentColor(Color.parseColor(cardData.getPrimaryColor()));
            view.setContentVisibility(View.VISIBLE);
        } else {
            // With no content the whole header is removed, even if a title was parsed.
            view.setTitleVisibility(View.GONE);
            view.setContentVisibility(View.GONE);
        }

        // 3. content（表格）
        updateRows();

        // 4. footer（注意事项）
        if (footer != null && footer.length() > 0) {
            // The divider follows the note, except in the empty state, where the note shows
            // without it.
            view.setNoteVisibility(View.VISIBLE);
            view.setDividerVisibility(View.VISIBLE);
            view.setNote(footer);
        } else {
            view.setNoteVisibility(View.GONE);
            view.setDividerVisibility(View.GONE);
        }
        // Returns true in every branch, including the empty state that returned early.
        return true;
    }

    /**
     * 适配空状态
     *
     * @param content
     * @param rowData
     * @param reason
     * @return
     */
    private boolean applyEmptyState(String content, Map<String, String> rowData, String reason) {
        // Returns true only when both the content and the table are empty. Example: content "" and
        // an empty rowData hide the header, table, arrow and divider, show the note with the SMS
        // text, and make onUpdate stop before the header step.
        boolean empty = true;
        boolean hasHeader = content != null && content.length() > 0;
        boolean hasContent = rowData != null && rowData.size() > 0;
        if (!hasHeader && !hasContent) {
            // 1. header
            view.setTitleVisibility(View.GONE);
            view.setContentVisibility(View.GONE);

            // 2. content
            view.setListVisibility(View.GONE);
            view.setArrowVisibility(View.GONE);
            view.setDividerVisibility(View.GONE);

            // 3. footer
            view.setNoteVisibility(View.VISIBLE);
            // An empty reason leaves the note with whatever text it had before.
            if (reason != null && reason.length() > 0) {
                view.setNote(reason);
            }
        } else {
            empty = false;
        }
        return empty;
    }

    /**
     * 将表格数据更新
     */
    private void updateRows() {
        if (rowData.size() > 0) {
            // The returned rows are kept for onMore and onRetract, which measure them to get the
            // target height.
            rows = view.loadRows(rowData);
            if (rowData.size() > 0) {
                view.setListVisibility(View.VISIBLE);
            }
            // 箭头颜色
            if (rowData.size() > 5) {
                // More than five rows, for example seven, show the arrow and collapse the table to
                // the first five rows.
                view.setArrowVisibility(View.VISIBLE);
                view.setArrowColor(Color.parseColor(cardData.getPrimaryColor()));
                // The flag stops this initial collapse from being saved as the user's choice and
                // sizes it without animation; it is reset before returning.
                expanding = true;
                onRetract();
                expanding = false;
                // Returning here keeps the arrow visible; the line below hides it for tables of
                // zero to five rows.
                return;
            }
        } else {
            view.setListVisibility(View.GONE);
        }
        view.setArrowVisibility(View.GONE);
    }

    /**
     * 为容器视图绑定布局
     *
     * @return 容器视图
     */
    @Override
    protected CardContent createView() {
        // Delegates to createView2, so a subclass can override that method to supply a different
        // ExpandView.
        return createView2();
    }

    protected ExpandView createView2() {
        // Passes this presenter, which ExpandViewImpl registers as the arrow's ExpandListener.
        return new ExpandViewImpl(context, this);
    }

    /**
     * 回收卡片，更新当前状态
     */
    @Override
    public void onRecycle() {
        // A null state means no expanded flag was saved for this card, and the view keeps the
        // collapse that updateRows applied.
        ExpandState state = getCardState();
        if (state != null) {
            // Restoring sizes the table without animation and doesn't rewrite the saved state.
            expanding = true;
            if (state.isExpanded()) {
                onMore();
                // Updates the arrow's look to match the restored table height.
                view.setExpanded(true);
            } else {
                onRetract();
                view.setExpanded(false);
            }
            expanding = false;
        }
    }

    /**
     * 表格过大，界面上只显示部分
     * 选择展开表格数据的操作
     */
    @Override
    public void onMore() {
        // 更新状态
        if (!expanding) {
            // Only a user action saves the expanded flag; internal calls leave it alone.
            getOrCreateCardState().setExpanded(true);
        }
        // 修改视图
        int height = 0;
        // Requires rows from an earlier updateRows call. The height is the sum of all rows, each
        // measured at most animConfig.width wide.
        for (TableRow row : rows) {
            row.measure(View.MeasureSpec.makeMeasureSpec(animConfig.width, View.MeasureSpec.AT_MOST),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            height += row.getMeasuredHeight();
        }
        if (expanding) {
            // Internal calls jump straight to the height; user taps animate only when
            // animConfig.animate is set.
            view.animateHeight(height, false);
        } else {
            view.animateHeight(height, animConfig.animate);
        }
    }

    /**
     * 表格过大，界面上只显示部分
     * 选择收起表格数据的操作
     */
    @Override
    public void onRetract() {
        // 更新状态
        if (!expanding) {
            // Only a user action saves the collapsed flag.
            getOrCreateCardState().setExpanded(false);
        }
        // 更新视图
        int height = 0;
        int count = 0;
        // Sums only the first five rows. Example: rows 40 px high give 200 px. Each row is
        // measured at most animConfig.width wide.
        for (TableRow row : rows) {
            // The cap of five matches the more-than-five test in updateRows.
            if (count == 5) {
                break;
            }
            row.measure(View.MeasureSpec.makeMeasureSpec(animConfig.width, View.MeasureSpec.AT_MOST),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            height += row.getMeasuredHeight();
            count++;
        }
        if (expanding) {
            view.animateHeight(height, false);
        } else {
            view.animateHeight(height, animConfig.animate);
        }
    }

    /**
     * 卡片变成弹窗时，设置弹窗数据
     */
    @Override
    public boolean setPopup() {
        // In the popup, every row shows without animation and without saving state, and the arrow
        // is hidden so the table can't be collapsed there.
        super.setPopup();
        expanding = true;
        onMore();
        view.setArrowVisibility(View.GONE);
        return true;
    }
}
