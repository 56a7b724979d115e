/*
 * Provides the content of a progress card: a white vertical LinearLayout with an item container
 * above an ExpandCollapseLayout header. The container stacks rows in the order the presenter adds
 * them. buildContent loads the animation and spacing configs that createView needs, and createView
 * registers the presenter as the header's listener, so the presenter must implement
 * ExpandCollapseLayout.ExpandListener. The presenter collapses or expands the list by setting the
 * container height, and uses createDetailItem, createProgressItem and removeAllItems to fill and
 * refill its object pools.
 */
package cn.cydatix.online.smsapi.nc.progress;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import cn.cydatix.online.smsapi.entity.SmsProgress;
import cn.cydatix.online.smsapi.nc.base.BasePopup;
import cn.cydatix.online.smsapi.nc.base.CardPresenter;
import cn.cydatix.online.smsapi.nc.config.AnimConfig;
import cn.cydatix.online.smsapi.nc.config.ConfigLoader;
import cn.cydatix.online.smsapi.ui.widget.ExpandCollapseLayout;
import cn.cydatix.online.smsapi.ui.widget.MessageItemView;
import cn.cydatix.online.smsapi.ui.widget.SmsProgressLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * 进度卡片的内容视图
 */
public class ProgressListViewImpl extends BasePopup implements ProgressListView {
    private ExpandCollapseLayout headerView;
    /**
     * Holds every detail and progress row; its height is what collapsing and expanding change.
     */
    private LinearLayout itemContainer;

    private ProgressConfig spacingConfig;
    private AnimConfig styleConfig;

    public ProgressListViewImpl(Context context, CardPresenter cardPresenter) {
        super(context, cardPresenter);
    }

    @Override
    public SmsProgressLayout bindProgress(SmsProgressLayout view, SmsProgress progress) {
        view.setTitle(progress.getTitle());
        view.setProgress(progress);
        return view;
    }

    @Override
    public MessageItemView bindDetail(MessageItemView view, String header, String content) {
        view.setTitle(header);
        view.setContent(content);
        return view;
    }

    @Override
    protected void buildContent() {
        // Config keys 0 and 2 select animation and spacing settings, and the casts require the
        // loader to return those types.
        styleConfig = (AnimConfig) ConfigLoader.load(context, 0);
        spacingConfig = (ProgressConfig) ConfigLoader.load(context, 2);
    }

    @Override
    public void setTopVisibility(int visibility) {
    }

    @Override
    public void setListHeight(int height, boolean animation) {
        // Without animation, or below API 11 where ValueAnimator does not exist, the height is
        // applied in one step.
        if (!animation || Build.VERSION.SDK_INT < 11) { // 无动画或低版本
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) itemContainer.getLayoutParams();
            params.height = height; // 固定高度
            itemContainer.setLayoutParams(params);
        } else {
            // Animates from the container's current laid-out height to the target over the
            // configured duration, rewriting the height params on each frame; for example 300 to
            // 120 passes through the values in between instead of jumping.
            ValueAnimator anim = ValueAnimator.ofInt(itemContainer.getHeight(), height).setDuration(styleConfig.duration);

            anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator valueAnimator) {
                    if (Build.VERSION.SDK_INT >= 11) {
                        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) itemContainer.getLayoutParams();
                        params.height = ((Integer) valueAnimator.getAnimatedValue()).intValue(); // 动态高度
                        itemContainer.setLayoutParams(params);
                    }
                }
            });
            anim.start();
        }
    }

    @Override
    public void setHeaderText(String text) {
    }

    @Override
    public void addDetailItems(List<MessageItemView> detailItems) {
        boolean isFirst = true;
        // Only the first item of this call is flagged first, so a list added by a later call gets
        // its own first item.
        for (MessageItemView item : detailItems) {
            item.setFirst(isFirst);
            isFirst = false;
            itemContainer.addView(item);
        }
    }

    @Override
    public void setExpanded(boolean expand) {
        if (expand) {
            headerView.setStateMore(false);
        } else {
            headerView.setStateRetract(false);
        }
    }

    @Override
    public void refresh() {
        ViewGroup.LayoutParams params = itemContainer.getLayoutParams();
        // -2 is WRAP_CONTENT, which undoes any fixed height left by an earlier collapse or expand.
        params.height = -2;
        itemContainer.setLayoutParams(params);
    }

    @Override
    public void setListVisibility(int visibility) {
        itemContainer.setVisibility(visibility);
    }

    @Override
    public void addProgressItems(List<SmsProgressLayout> progressList) {
        boolean isFirst = true;
        for (SmsProgressLayout item : progressList) {
            item.setFirst(isFirst);
            isFirst = false;
            itemContainer.addView(item);
        }
    }

    @Override
    public MessageItemView createDetailItem() {
        return new MessageItemView(context);
    }

    @Override
    public void setHeaderColor(int color) {
        headerView.setColor(color);
    }

    @Override
    public SmsProgressLayout createProgressItem() {
        return new SmsProgressLayout(context);
    }

    @Override
    public void setHeaderVisibility(int visibility) {
        headerView.setVisibility(visibility);
    }

    @Override
    public List<ViewGroup> removeAllItems() {
        List<ViewGroup> views = new ArrayList<>();
        // Always removes index 0 until the container is empty, which keeps the returned list in
        // display order; every child must be a ViewGroup or the cast throws.
        while (itemContainer.getChildCount() > 0) {
            ViewGroup view = (ViewGroup) itemContainer.getChildAt(0);
            views.add(view);
            itemContainer.removeView(view);
        }
        return views;
    }

    @Override
    public View createView() {
        LinearLayout self = new LinearLayout(context);
        self.setOrientation(LinearLayout.VERTICAL);
        self.setBackgroundColor(Color.WHITE);

        // Width comes from the animation config, the same config key the presenter measures rows
        // against.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(styleConfig.width, -2);
        self.setPadding(0, 0, 0, spacingConfig.bottomPadding);
        self.setLayoutParams(params);

        itemContainer = new LinearLayout(context);
        itemContainer.setOrientation(LinearLayout.VERTICAL);

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(-1, -2);
        self.addView(itemContainer, layoutParams);

        headerView = new ExpandCollapseLayout(context);
        headerView.setStateChangedListener((ExpandCollapseLayout.ExpandListener) presenter);

        params = new LinearLayout.LayoutParams(-1, -2);
        // Header margins come from the spacing config, and its height wraps its content.
        params.setMargins(spacingConfig.marginLeft, spacingConfig.marginTop, spacingConfig.marginRight, spacingConfig.marginBottom);
        self.addView(headerView, params);
        return self;
    }
}
