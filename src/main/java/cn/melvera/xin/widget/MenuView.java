/*
 * A menu entry row inflated from menu_view_layout. It shows the menu's name and displays the
 * "more" icon only when the entry has sub-menus. The public constructor stores the index and the
 * screen width reported by DisplayUtil, then builds the content.
 */
package cn.melvera.xin.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.cydatix.online.smsapi.entity.Menu;
import cn.melvera.xin.R;
import cn.cydatix.online.util.DisplayUtil;

public class MenuView extends RelativeLayout {
	private int screenWidth;
	private int index;

	/**
	 * This is private, so instances can only be made through the four-argument constructor, which
	 * calls it first.
	 */
	private MenuView(Context context) {
		super(context);
	}

	/**
	 * 创建一个MenuView
	 * 
	 * @param context
	 * @param menu
	 *            配置的Menu项
	 * @param index
	 *            该Menu的下标
	 * @param moreMenuCount
	 *            该Menu的配置的二级子菜单的数量,决定是否显示更多图标
	 */
	public MenuView(Context context, Menu menu, int index, int moreMenuCount) {
		this(context);
		this.index = index;
		this.screenWidth = DisplayUtil.getScreenWidth(context);
		initView(menu, moreMenuCount);
	}

	private void initView(Menu menu, int moreMenuCount) {
		View rootView = LayoutInflater.from(getContext()).inflate(R.layout.menu_view_layout, this);
		TextView title = (TextView) rootView.findViewById(R.id.menu_text);
		// A null menu produces an empty title instead of an exception.
		String titleText = (menu == null ? "" : menu.getName());
		title.setText(titleText);
		// Any count of 0 or less hides the icon. For example, 3 shows it and 0 hides it.
		rootView.findViewById(R.id.icon_more).setVisibility(moreMenuCount > 0 ? VISIBLE : GONE);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
	}
}
