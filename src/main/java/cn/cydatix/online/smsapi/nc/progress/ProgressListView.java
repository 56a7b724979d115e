package cn.cydatix.online.smsapi.nc.progress;

import android.view.ViewGroup;

import cn.cydatix.online.smsapi.entity.SmsProgress;
import cn.cydatix.online.smsapi.nc.base.CardContent;
import cn.cydatix.online.smsapi.ui.widget.MessageItemView;
import cn.cydatix.online.smsapi.ui.widget.SmsProgressLayout;

import java.util.List;

/**
 * 进度卡片的内容视图
 */
public interface ProgressListView extends CardContent {

    /**
     * 绑定流程数据到流程view
     *
     * @param view     流程view
     * @param progress 流程数据
     * @return 流程view
     */
    SmsProgressLayout bindProgress(SmsProgressLayout view, SmsProgress progress);

    /**
     * 绑定标题和内容到消息详情view
     *
     * @param view  消息详情view
     * @param key   标题
     * @param value 内容
     * @return 消息详情view
     */
    MessageItemView bindDetail(MessageItemView view, String key, String value);

    /**
     * 设置顶部显隐
     *
     * @param visibility 显隐状态
     */
    void setTopVisibility(int visibility);

    /**
     * 设置列表的高度
     *
     * @param height  view高度
     * @param animate 动画显示
     */
    void setListHeight(int height, boolean animate);

    /**
     * 设置顶部文本
     *
     * @param text 详情文本
     */
    void setHeaderText(String text);

    /**
     * 添加详情到列表中
     *
     * @param detailViews 详情view list
     */
    void addDetailItems(List<MessageItemView> detailViews);

    /**
     * 设置展开/折叠状态
     *
     * @param expanded 是否展开
     */
    void setExpanded(boolean expanded);

    /**
     * 设置列表显隐
     *
     * @param visibility 显隐状态
     */
    void setListVisibility(int visibility);

    /**
     * 添加流程到列表中
     *
     * @param progressList 流程list
     */
    void addProgressItems(List<SmsProgressLayout> progressList);

    /**
     * 创建详情列表View, 回收的时候用到
     *
     * @return 消息详情item
     */
    MessageItemView createDetailItem();

    /**
     * 设置展开/折叠控件的颜色
     *
     * @param color 颜色
     */
    void setHeaderColor(int color);

    /**
     * 创建流程列表View, 回收的时候用到
     *
     * @return 流程item
     */
    SmsProgressLayout createProgressItem();

    /**
     * 设置展开/折叠控件显隐
     *
     * @param visibility 显隐状态
     */
    void setHeaderVisibility(int visibility);

    /**
     * 移除列表中所有item, 回收使用
     *
     * @return 被移除的item
     */
    List<ViewGroup> removeAllItems();
}
