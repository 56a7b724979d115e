package cn.cydatix.online.smsapi.nc.coupon;

import cn.cydatix.online.smsapi.nc.base.CardContent;

/**
 * 优惠券卡片内容视图接口
 * 
 *
 */
public interface CouponView extends CardContent {

	/**
	 * 动画更改文本内容高度
	 * @param value
	 */
	public void animateContentHeight(int value,boolean animate);

	/**
	 * 设置标题文本
	 * @param value
	 */
	public void setTitle(String value);

	/**
	 * 设置展开状态
	 * @param expand
	 */
	public void setExpanded(boolean expand);
	
	/**
	 * 设置标题文字及展开按钮的颜色
	 * @param color
	 */
	public void setTitleColor(int color);

	/**
	 * 获取内容文本框的高度
	 */
	public int getContentHeight();

	/**
	 * 设置内容文本
	 * @param content
	 */
	public void setContent(String content);

	/**
	 * 设置展开按钮是否显示
	 * @param visibility
	 */
	public void setToggleVisibility(int visibility);

	/**
	 * 获取内容文本框的行数
	 */
	public int getContentLineCount();

	/**
	 * 设置文本框最大行数
	 * @param lines
	 */
	public void setContentMaxLines(int lines);
	

	/**
	 * 设置是否使用圆角 
	 * 
	 * @param visible
	 */
	public void setRoundedBackground(boolean visible);

	/**
	 * 设置日期数据
	 * @param date
	 */
	public void setValidDate(String date);

	/**
	 * 设置日期标题及日期内容是否显示
	 * @param visibility
	 */
	public void setValidVisibility(int visibility);
	
}
