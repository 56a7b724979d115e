/*
 * Builds a row of white text items inside a PopupWindow and places it over a reference view,
 * reporting each tap through ItemClickListener as the current group id plus the tapped item's
 * index. showAbove and showBelow share one PopupWindow held in the popup field. The first show
 * call creates the window with its size and dismiss listener, and later calls only swap in a new
 * content view. setGroupId and setListener can be called at any time before a tap, because the
 * click handlers read both fields when the tap happens, not when the menu is built. A tap on any
 * item, or a call to dismiss(), closes the window.
 */
package cn.melvera.xin;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.cydatix.online.util.DisplayUtil;

/**
 * 弹出选择菜单组件
 * 根据项目数量自动调整布局（单项或双项）
 */
public class ChoicePopup {
    /**
     * Created on the first show call and kept afterwards, so one instance of this class drives at
     * most one window.
     */
    PopupWindow popup;      // 弹出窗口实例
    ItemClickListener listener;

    /** 关闭弹出窗口 */
    public void dismiss() {
        // Does nothing when no show call has created the window yet.
        if(popup!=null) {
            popup.dismiss();
        }
    }

    /** 设置列表GroupId */
    public void setGroupId(int groupId) {
        this.groupId = groupId;
    }

    /**
     * Sent as the first argument of every item click and read at click time, so a change made
     * while the menu is open applies to the next tap.
     */
    private int groupId;

    /**
     * 在指定视图上方显示弹出菜单
     * 菜单包含多个选项项，每个项可点击
     * @param cx 上下文
     * @param view 参考视图（菜单显示在此视图上方）
     * @param items 菜单项文本数组
     * @param dismissListener 窗口关闭监听器
     */
    public void showAbove(Context cx, View view,String[] items, PopupWindow.OnDismissListener dismissListener){
        // Horizontal container for the items; the divider settings below draw a 1px by 15dp line
        // only between neighbouring items, never before the first or after the last.
        LinearLayout pad = new LinearLayout(cx);
        // 创建分隔线样式
        GradientDrawable separator = new GradientDrawable();
        separator.setSize(1,DisplayUtil.dpToPx(cx ,15));
        separator.setColor(Color.parseColor("#80FFFFFF"));
        // 应用垂直分隔样式
        pad.setDividerDrawable(separator);
        pad.setShowDividers(LinearLayout.SHOW_DIVIDER_MIDDLE);
        pad.setDividerPadding(DisplayUtil.dpToPx(cx ,12));
        int width = 0;     // 根据项目数量计算总宽度
        int gravity = 0;   // 根据项目数量设置对齐方式
        // One item gives a 100dp-wide, fully centred row; any other count, including zero or more
        // than two, takes the 200dp branch with vertical centring only.
        int count = items.length;
        // 根据项目数量选择布局方式
        if(count==1) {
            width = 100;
            gravity = Gravity.CENTER;
        }else {
            width = 200;
            gravity = Gravity.CENTER_VERTICAL;
        }
        pad.setBackgroundDrawable(cx.getResources().getDrawable(R.drawable.ic_bg_delete));// 设置背景
        pad.setGravity(gravity);
        ViewGroup.LayoutParams Params = new ViewGroup.LayoutParams(width , -1);
        pad.setPadding(0,0,0,DisplayUtil.dpToPx(cx , 4));
        pad.setLayoutParams(Params);
        // 创建菜单项视图
        for(int i=0;i<count;i++) {
            TextView menItem = new TextView(cx);
            LinearLayout.LayoutParams manParams = new LinearLayout.LayoutParams(-1 , -2);
            // With exactly two items each gets weight 1, so they split the row evenly; other
            // counts keep plain MATCH_PARENT widths.
            if(count==2){
                manParams.weight=1;
            }
            menItem.setGravity(Gravity.CENTER);
            menItem.setLayoutParams(manParams);;
            menItem.setText(items[i]);
            menItem.setTextSize(14.33f);
            menItem.setTextColor(Color.WHITE);
            // The id equals the array index, so the listener receives 0 for items[0], 1 for
            // items[1] and so on.
            menItem.setId(i);// 以序号作为菜单项ID
            menItem.setOnClickListener(new View.OnClickListener() {// 设置相应事件
                @Override
                public void onClick(View v) {
                    if(listener!=null) {
                        listener.onItemClick(groupId, v.getId());
                    }
                    // The window closes after every item tap, whether or not a listener is set.
                    dismiss();
                }
            });
            pad.addView(menItem);
        }

        // Size and dismiss listener are set only here on creation; a later call with a different
        // item count or listener keeps the first size and listener and only replaces the content.
        if(popup==null){
            int w = DisplayUtil.dpToPx(cx , width);// 计算最终显示宽度
            int h = DisplayUtil.dpToPx(cx , 45);
            // With a transparent background set and outside touch enabled, a tap outside the
            // focusable window closes it.
            popup = new PopupWindow(pad, w ,h,true);
            // 设置窗口样式
            popup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            popup.setOutsideTouchable(true);
            popup.setOnDismissListener(dismissListener);
        }else {
            popup.setContentView(pad);
        }
        int[] loc = new int[2];
        view.getLocationOnScreen(loc);
        view.measure(0, 0);
        int width_v = view.getWidth();

        // 计算菜单弹出位置（水平居中，位于视图上方）
        int fx = loc[0] + (width_v - DisplayUtil.dpToPx(cx ,width))/2;
        // fx centres the window on the view; at density 2, a view at x=100 that is 600px wide,
        // with two items (400px), gives fx = 100 + (600 - 400) / 2 = 200. fy puts the 45dp-high
        // window 5dp above the view's top, so a top at y=800 gives 800 - 90 - 10 = 700.
        int fy = loc[1] - DisplayUtil.dpToPx(cx ,45) - DisplayUtil.dpToPx(cx ,5);  // 计算垂直位置（视图上方5dp）
        // With NO_GRAVITY, fx and fy act as absolute screen coordinates.
        popup.showAtLocation(view, Gravity.NO_GRAVITY, fx, fy);

    }

    /**
     * 设置菜单项点击监听器
     * @param listener 点击事件监听器
     */
    public void setListener(ItemClickListener listener) {
        this.listener = listener;
    }
    /**
     * 菜单项点击监听接口
     */
    public interface ItemClickListener{
        /**
         * @param groupId 分组列表ID
         * @param itemId 点击的菜单项ID（0,1,2...）
         */
        void onItemClick(int groupId, int itemId);
    }

    /**
     * 在指定视图上方显示弹出菜单
     * 菜单下方附带一个覆盖在参考视图上的半透明遮罩
     * @param cx 上下文
     * @param view 参考视图（菜单显示在此视图上方）
     * @param items 菜单项文本数组
     * @param dismissListener 窗口关闭监听器
     */
    public void showBelow(Context cx, View view,String[] items, PopupWindow.OnDismissListener dismissListener){

        int[] loc = new int[2];
        view.getLocationOnScreen(loc);
        // 计算菜单位置
        int fx = loc[0];
        int fy = loc[1];
        // Unlike showAbove, the menu row is placed by left margin inside a wider root layout, and
        // the window itself is shown at x=0.
        int width = view.getWidth();
        int pop_width = 0;
        int gravity = 0;
        int count = items.length;
        // 根据项目数量选择布局方式
        if(count==1) {
            pop_width = DisplayUtil.dpToPx(cx ,100);
            gravity = Gravity.CENTER;
        }else {
            pop_width = DisplayUtil.dpToPx(cx , 200);
            gravity = Gravity.CENTER_VERTICAL;
        }
        int leftMargin;
        // Centres the row on the view when the view is wider; otherwise the row overhangs both
        // sides. If that would start left of the screen edge, the row is aligned with the view and
        // shrunk to its width. Example at density 2: a view at x=20 that is 300px wide, with two
        // items (400px), gives 20 - 50 = -30, so leftMargin becomes 20 and pop_width becomes 300.
        if(width> pop_width){
            leftMargin = fx + (width - pop_width)/2;
        }else {
            leftMargin = fx - (pop_width - width)/2;
            if(leftMargin<0) {
                leftMargin = fx;
                pop_width = width;
            }

        }
        // 创建根布局（垂直排列）
        LinearLayout pad = new LinearLayout(cx);
        pad.setOrientation(LinearLayout.VERTICAL);
        // The root holds the menu row plus the mask, and a tap on it closes the window; item taps
        // are handled by the items' own listeners.
        pad.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        // 创建菜单容器
        LinearLayout popPad = new LinearLayout(cx);
        GradientDrawable separator = new GradientDrawable();
        separator.setSize(1,DisplayUtil.dpToPx(cx,15));
        separator.setColor(Color.parseColor("#80FFFFFF"));
        popPad.setDividerDrawable(separator);
        popPad.setShowDividers(LinearLayout.SHOW_DIVIDER_MIDDLE);
        popPad.setDividerPadding(DisplayUtil.dpToPx(cx, 12));
        popPad.setBackgroundDrawable(cx.getResources().getDrawable(R.drawable.ic_bg_delete));// 设置背景图片
        popPad.setGravity(gravity);// 设置对齐方式
        // The explicit 45dp height matches the 45dp subtracted from the view's top when the window
        // is positioned.
        LinearLayout.LayoutParams popParams = new LinearLayout.LayoutParams(pop_width , DisplayUtil.dpToPx(cx, 45));
        popParams.leftMargin = leftMargin;
        popPad.setPadding(0,0,0,DisplayUtil.dpToPx(cx,4));
        popPad.setLayoutParams(popParams);
        // 创建菜单项
        for( int i =0;i<count;i++) {
            TextView menItem = new TextView(cx);
            LinearLayout.LayoutParams manParams = new LinearLayout.LayoutParams(-1,-2);
            if(count==2){
                manParams.weight=1;
            }
            menItem.setGravity(Gravity.CENTER);
            menItem.setLayoutParams(manParams);
            menItem.setText(items[i]);
            menItem.setTextSize(14.33f);
            menItem.setTextColor(Color.WHITE);
            menItem.setId(i);
            menItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(listener!=null) {
                        listener.onItemClick(groupId, v.getId());
                    }
                    dismiss();
                }
            });
            popPad.addView(menItem);
        }
        pad.addView(popPad);
        // 创建遮罩视图
        View model = new  View(cx);
        // The mask is stacked under the menu row to lie over the reference view. For a plain View
        // it copies that view's size.
        LinearLayout.LayoutParams modelParams = new LinearLayout.LayoutParams(view.getWidth(), view.getHeight());
        // The view's screen x works as the margin because the window is shown at x=0.
        modelParams.leftMargin = loc[0];
        // 根据视图类型调整遮罩大小
        if(view instanceof ViewGroup) {
            // For a ViewGroup the mask is 20dp narrower and 10dp shorter than the view, with a
            // fixed 26dp left margin instead of the view's x.
            modelParams = new LinearLayout.LayoutParams(view.getWidth() - DisplayUtil.dpToPx(cx,20), view.getHeight() - DisplayUtil.dpToPx(cx,10));
            modelParams.leftMargin = DisplayUtil.dpToPx(cx,26);
        }
        // With the row 45dp tall and this 5dp gap, the mask's top lands at g_y + 50dp, which is
        // exactly the view's top fy.
        modelParams.topMargin = DisplayUtil.dpToPx(cx,5);
        model .setLayoutParams(modelParams);
        // 设置遮罩样式
        GradientDrawable mlD = new GradientDrawable();
        mlD.setShape(GradientDrawable.RECTANGLE);
        mlD.setColor(Color.parseColor("#66FFFFFF"));
        mlD.setCornerRadius(DisplayUtil.dpToPx(cx,8));
        model.setBackgroundDrawable(mlD);
        pad.addView(model);
        if(popup ==null){
            // WRAP_CONTENT on both axes lets the window size itself to the menu row plus the mask.
            popup = new PopupWindow(pad, -2 , -2 ,true);
            // 设置窗口样式
            popup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            popup.setOutsideTouchable(true);// 设置外部可触摸
            popup.setOnDismissListener(dismissListener);
        }else {
            popup.setContentView(pad);
        }

        // 计算垂直位置（视图上方5dp）
        int g_y = fy - DisplayUtil.dpToPx(cx , 45) - DisplayUtil.dpToPx(cx,5);
        // The window starts 50dp above the view's top, so the row sits above the view and the mask
        // overlays it.
        popup.showAtLocation(view, Gravity.NO_GRAVITY,0, g_y);

    }
}
