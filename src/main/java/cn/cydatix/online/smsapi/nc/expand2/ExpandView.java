package cn.cydatix.online.smsapi.nc.expand2;

import cn.cydatix.online.smsapi.nc.base.CardContent;

/**
 * Content contract for an expandable text card, driven by its presenter. Visibility arguments take
 * View visibility constants, and heights are in pixels as measured by the view.
 */
public interface ExpandView extends CardContent {

	/**
	 * 设置展开按钮的颜色
	 * 
	 * @param color
	 */
	public void setToggleColor(int color);

	/**
	 * 动画更新内容的高度
	 * 
	 * @param itemHeight
	 */
	public void animateContentHeight(int itemHeight, boolean animate);

	/**
	 * 设置标题文本
	 * 
	 * @param title
	 */
	public void setTitle(String title);

	/**
	 * 展开,触发者触发
	 */
	public void setExpanded(boolean expand);

	/**
	 * 设置标题显示是否可见
	 * 
	 * @param visibility
	 */
	public void setTitleVisibility(int visibility);

	/**
	 * 设置副标题文本
	 * 
	 * @param title
	 */
	public void setSubtitle(String title);

	/***
	 * 获取内容框的高度,每次可能会有不同的值,取决于那个内容
	 */
	public int getContentHeight();

	/**
	 * 设置展示按钮是否显示
	 * 
	 * @param visibility
	 */
	public void setToggleVisibility(int visibility);

	/**
	 * 设置内容文本控件的内容
	 * 
	 * @param value
	 */
	public void setContent(String value);

	/**
	 * 获取内容的行数
	 */
	public int getContentLineCount();

	/**
	 * 设置内容显示的最大行数,触发者触发
	 * 
	 * @param lines
	 */
	public void setContentMaxLines(int lines);

}
