/*
 * Contract through which ExpandCard drives the table card's view: setters for the visibility and
 * text of each layout part, loadRows to fill the table, and animateHeight to size it.
 */
package cn.cydatix.online.smsapi.nc.expand;

import android.widget.TableRow;

import cn.cydatix.online.smsapi.nc.base.CardContent;

import java.util.List;
import java.util.Map;

/**
 * <p>对应布局自上而下为：标题、内容文字、表格、箭头、分隔线、注意事项内容文字</p>
 */
public interface ExpandView extends CardContent{
    void setTitleVisibility(int visibility);

    void setTitle(String title);

    void setContentVisibility(int visibility);

    void setContent(String content);

    void setContentColor(int color);

    void setListVisibility(int visibility);

    /**
     * Fills the table from the map and returns the displayed rows, which the presenter measures to
     * size the table.
     */
    List<TableRow> loadRows(Map<String, String> rowData);

    /**
     * The height is in pixels; with animate false it applies at once.
     */
    void animateHeight(int height, boolean animate);

    void setArrowVisibility(int visibility);

    void setExpanded(boolean expanded);

    void setNoteVisibility(int visibility);

    void setDividerVisibility(int visibility);

    void setNote(String note);

    void setArrowColor(int color);
}
