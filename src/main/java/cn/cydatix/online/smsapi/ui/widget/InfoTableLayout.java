/*
 * Shows a map of name/content pairs as a table of two-column rows styled from the TableRowStyle
 * config. populate clears the tracked list, takes one row from rowPool for each entry whose name
 * and value are both non-empty, fills its views and appends it; rowPool builds fresh rows through
 * RowFactory and createRow. populate never removes rows already attached, so recycleRows, which
 * detaches every child and hands them to the pool, is the step that empties the table before the
 * next fill.
 */
package cn.cydatix.online.smsapi.ui.widget;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import cn.cydatix.online.smsapi.nc.config.AnimConfig;
import cn.cydatix.online.smsapi.nc.config.ConfigLoader;
import cn.cydatix.online.smsapi.nc.config.TableRowStyle;
import cn.cydatix.online.smsapi.nc.util.ObjectFactory;
import cn.cydatix.online.smsapi.nc.util.ObjectPool;
import cn.cydatix.online.smsapi.nc.util.TextFormatter;
import cn.cydatix.online.util.DisplayUtil;
import cn.cydatix.online.util.TextExtractor;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class InfoTableLayout extends TableLayout {
	/**
	 * Rows from the latest populate; recycleRows doesn't clear it, so the list and the count still
	 * describe the last fill after recycling.
	 */
	private List<TableRow> rows;
	private Context context;
	private ObjectPool<TableRow> rowPool;
	private TableRowStyle rowStyle;
	private AnimConfig layoutStyle;

	public InfoTableLayout(Context context) {
		super(context);
		this.context = context;
		rows = new ArrayList<TableRow>();
		rowPool = new RowFactory();
		rowStyle = (TableRowStyle) ConfigLoader.load(this.context, 100);
		layoutStyle = (AnimConfig) ConfigLoader.load(this.context, 0);
		setStretchAllColumns(true);
	}

	private TableRow fillRow(TableRow row, String name, String content) {
		// The tags set in createRow are how a row's two text views are found again; a row without
		// them gives null here and fails at setText.
		TextView nameTv = (TextView) row.findViewWithTag("title");
		TextView contextTv = (TextView) row.findViewWithTag("content");
		nameTv.setText(TextExtractor.extractName(name));
		contextTv.setText(content);
		// The formatter gets the view after its new text is set.
		TextFormatter.format(contextTv);
		return row;
	}

	private TableRow createRow() {
		// 创建行
		TableRow row = new TableRow(context);
		row.setPadding(0, rowStyle.rowPaddingTop, 0, 0);
		// 名称列
		LinearLayout nameLayout = new LinearLayout(context);
		nameLayout.setGravity(Gravity.LEFT);
		TextView nameTv = new TextView(context);
		nameTv.setTag("title");
		nameTv.setTextColor(rowStyle.titleTextColor);
		nameTv.setTextSize(rowStyle.titleTextSize);
		nameTv.setPadding(rowStyle.titlePaddingLeft, 0, 0, 0);
		nameTv.setMaxLines(rowStyle.titleMaxLines);
		nameTv.setEllipsize(TextUtils.TruncateAt.END);
		nameLayout.addView(nameTv, rowStyle.titleWidth, LayoutParams.WRAP_CONTENT);
		// 内容列
		LinearLayout contextLayout = new LinearLayout(context);
		contextLayout.setGravity(Gravity.RIGHT);
		TextView contextTv = new TextView(context);
		contextTv.setTag("content");
		contextTv.setGravity(Gravity.RIGHT);
		contextTv.setTextColor(rowStyle.contentTextColor);
		contextTv.setTextSize(rowStyle.contentTextSize);
		contextTv.setPadding(0, 0, rowStyle.contentPaddingRight, 0);
		contextTv.setMaxLines(rowStyle.contentMaxLines);
		contextTv.setEllipsize(TextUtils.TruncateAt.END);
		contextLayout.addView(contextTv, rowStyle.contentWidth, LayoutParams.WRAP_CONTENT);
		// 添加至行
		row.addView(nameLayout, rowStyle.titleWidth + DisplayUtil.dpToPx(context, 10), LayoutParams.WRAP_CONTENT);
		row.addView(contextLayout, rowStyle.contentWidth + DisplayUtil.dpToPx(context, 10), LayoutParams.WRAP_CONTENT);
		return row;
	}

	private List<TableRow> detachRows() {
		List<TableRow> tableRows = new ArrayList<TableRow>();
		// Always takes index 0, since each removal shifts the rest down; every child is cast to
		// TableRow.
		while (getChildCount() > 0) {
			TableRow row = (TableRow) getChildAt(0);
			tableRows.add(row);
			removeView(row);
		}
		return tableRows;
	}

	private class RowFactory extends ObjectFactory {
		@Override
		public Object create() {
			return obtainRow();
		}

		public TableRow obtainRow() {
			return createRow();
		}
	}

	private void setListInfo(List<TableRow> rows) {
		for (TableRow row : rows) {
			addView(row, layoutStyle.width, LayoutParams.WRAP_CONTENT);
		}
	}

	public List<TableRow> populate(Map<String, String> info) {
		rows.clear();
		// An empty map adds nothing and returns the now-empty list.
		if (info.size() <= 0) {
			// info为空：不展示
		} else {
			// 将info中的数据填充至行view中，过滤掉名称或内容为空的项
			for (Map.Entry<String, String> entity : info.entrySet()) {
				String name = entity.getKey();
				String content = entity.getValue();
				// Map iteration order sets row order; {"A":"1","B":""} yields a single row, for A.
				if (!TextUtils.isEmpty(name) && !TextUtils.isEmpty(content)) {
					TableRow row = rowPool.obtain();
					rows.add(fillRow(row, name, content));
				}
			}
			setListInfo(rows);
		}
		// The returned list is the same instance kept in rows, so the next populate clears it.
		return rows;
	}

	public void recycleRows() {
		rowPool.recycle(detachRows());
	}

	public List<TableRow> getShowedTableRows() {
		return rows;
	}

	public int getTableRowCount() {
		return rows == null ? 0 : rows.size();
	}
}
