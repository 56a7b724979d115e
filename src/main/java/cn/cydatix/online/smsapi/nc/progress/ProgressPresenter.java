/*
 * Shows an SMS card's key-value details and progress steps as rows of a collapsible list, reusing
 * row views through two object pools. onUpdate reads the deadline entry for the header text, then
 * refreshItems returns old rows to the pools, binds new ones, and collapses the list when there
 * are more rows than collapseThreshold. onMore and onRetract measure rows to set the list height
 * and record the expanded state in the card state. The updating flag marks a change made by code,
 * which skips that recording and also turns off animation. onRecycle replays the saved state, and
 * setPopup shows every row.
 */
package cn.cydatix.online.smsapi.nc.progress;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;

import cn.cydatix.online.smsapi.entity.SmsCardData;
import cn.cydatix.online.smsapi.entity.SmsProgress;
import cn.cydatix.online.smsapi.nc.base.CardContent;
import cn.cydatix.online.smsapi.nc.config.AnimConfig;
import cn.cydatix.online.smsapi.nc.config.ConfigLoader;
import cn.cydatix.online.smsapi.nc.state.ExpandState;
import cn.cydatix.online.smsapi.nc.util.ObjectFactory;
import cn.cydatix.online.smsapi.nc.util.ObjectPool;
import cn.cydatix.online.smsapi.ui.widget.MessageItemView;
import cn.cydatix.online.smsapi.ui.widget.SmsProgressLayout;
import cn.cydatix.online.util.TextExtractor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 带详情和流程列表的卡片
 */
public class ProgressPresenter extends BaseProgressPresenter {
    /**
     * True while an expand or collapse is triggered by code rather than the user; it stops state
     * recording and animation.
     */
    private boolean updating;

    private List<MessageItemView> detailItems;

    private ProgressConfig sizeConfig;

    private List<SmsProgressLayout> progressItems;

    private AnimConfig styleConfig;

    private ObjectPool<SmsProgressLayout> progressPool;
    private ObjectPool<MessageItemView> detailPool;

    /**
     * Builds from the card data's own map rather than the clone in onUpdate, so the deadline entry
     * is removed again; the LinkedHashMap copy keeps the source's iteration order and leaves the
     * card data unchanged.
     */
    private void refreshItems() {
        clearItems();
        int count = 0;
        detailItems = new ArrayList<>();
        progressItems = new ArrayList<>();

        Map<String, String> kv = cardData.getKeyValueMap();
        if (kv != null) {
            kv = new LinkedHashMap<>(kv);
            kv.remove("txt_截止时间");
        }
        if (kv != null && kv.size() > 0) {
            // count totals detail and progress rows; with collapseThreshold 3, two details plus
            // two steps give 4, which exceeds it and forces a collapse showing the first 3 rows.
            count = 0 + kv.size();
            for (Map.Entry<String, String> entry : kv.entrySet()) {
                String key = entry.getKey();
                String value = entry.getValue();
                MessageItemView item = detailPool.acquire();
                detailItems.add(view.bindDetail(item, TextExtractor.extractName(key), value));
            }
            ((ProgressListView) view).addDetailItems(detailItems);
        }

        List<SmsProgress> progresses = cardData.getProgressList();
        if (progresses != null && progresses.size() > 0) {
            count += progresses.size();
            for (SmsProgress p : progresses) {
                SmsProgressLayout itemView = progressPool.acquire();
                progressItems.add(view.bindProgress(itemView, p));
            }
            ((ProgressListView) view).addProgressItems(progressItems);
        }

        if (count == 0) {
            view.setListVisibility(View.GONE);
        } else {
            view.setListVisibility(View.VISIBLE);
        }
        if (count > sizeConfig.collapseThreshold) {
            view.setHeaderVisibility(View.VISIBLE);
            view.setHeaderColor(Color.parseColor(cardData.getPrimaryColor()));
            // updating keeps this forced collapse out of the saved card state and unanimated.
            updating = true;
            onRetract(); // 强行折叠
            updating = false;
        } else {
            view.setHeaderVisibility(View.GONE);
        }
    }

    /**
     * Each removed row goes back to the pool matching its type; any other child is dropped.
     */
    private void clearItems() {
        List<ViewGroup> all = ((ProgressListView) view).removeAllItems();
        for (ViewGroup p : all) {
            if (p instanceof MessageItemView) {
                detailPool.release((MessageItemView) p);
            } else if (p instanceof SmsProgressLayout) {
                progressPool.release((SmsProgressLayout) p);
            }
        }
    }

    public ProgressPresenter(Context context) {
        super(context);
        // The pools create rows through the view's factory methods, so they can produce rows only
        // once the view exists.
        progressPool = new ProgressItemProvider();
        detailPool = new DetailItemProvider();

        styleConfig = (AnimConfig) ConfigLoader.load(this.context, 0);
        sizeConfig = (ProgressConfig) ConfigLoader.load(this.context, 2);
    }

    @Override
    protected CardContent createView() {
        return createListView();
    }

    @Override
    public void onRecycle() {
        ExpandState state = getCardState();
        if (state != null) {
            updating = true; // 恢复状态时不记录状态, 不播放动画
            if (state.isExpanded()) {
                onMore();
                // After resizing, the header control is set to match the restored state.
                view.setExpanded(true);
            } else {
                onRetract();
                view.setExpanded(false);
            }
            updating = false;
        }
    }

    protected ProgressListView createListView() {
        return new ProgressListViewImpl(context, this);
    }

    @Override
    public void onMore() {
        if (!updating) {
            getOrCreateCardState().setExpanded(true);
        }

        int height = 0;
        for (MessageItemView itemView : detailItems) {
            // Each row is measured no wider than the configured width and with unbounded height,
            // giving its natural height; the sum plus 2 px becomes the list height.
            itemView.measure(View.MeasureSpec.makeMeasureSpec(styleConfig.width, 
                    View.MeasureSpec.AT_MOST), View.MeasureSpec.makeMeasureSpec(0, 0));
            height += itemView.getMeasuredHeight();
        }
        for (SmsProgressLayout progressView : progressItems) {
            progressView.measure(View.MeasureSpec.makeMeasureSpec(styleConfig.width, View.MeasureSpec.AT_MOST), View.MeasureSpec.makeMeasureSpec(0, 0));
            height += progressView.getMeasuredHeight();
        }
        view.setListHeight(height += 2, updating ? false : styleConfig.animated);
    }

    @Override
    public void onRetract() {
        if (!updating) {
            getOrCreateCardState().setExpanded(false);
        }
        int n = 0;
        int height = 0;
        // n runs across both loops, so the threshold counts detail rows first and progress rows
        // fill the remainder; the loop variables shadow the view field only inside the loops.
        for (MessageItemView view : detailItems) {
            if (n++ < sizeConfig.collapseThreshold) {
                view.measure(View.MeasureSpec.makeMeasureSpec(styleConfig.width, View.MeasureSpec.AT_MOST)
                        , View.MeasureSpec.makeMeasureSpec(0, 0));
                height += view.getMeasuredHeight();
            } else {
                break;
            }
        }
        for (SmsProgressLayout view : progressItems) {
            if (n++ < sizeConfig.collapseThreshold) {
                view.measure(View.MeasureSpec.makeMeasureSpec(styleConfig.width, View.MeasureSpec.AT_MOST), 
                        View.MeasureSpec.makeMeasureSpec(0, 0));
                height += view.getMeasuredHeight();
            } else {
                break;
            }
        }
        view.setListHeight(height += 2, updating ? false : styleConfig.animated);
    }

    @Override
    public boolean onUpdate(SmsCardData data) {
        super.onUpdate(data);
        String date;
        // The map is cast to HashMap before cloning, so getKeyValueMap must return a HashMap; a
        // null map becomes an empty one.
        Map<String, String> kv = data.getKeyValueMap() == null ? new HashMap<String, String>()
                : (HashMap<String, String>) ((HashMap) data.getKeyValueMap()).clone();

        date = kv.remove("txt_截止时间");

        // An absent or empty deadline hides the top section instead of setting its text.
        if (date != null && date.length() > 0) {
            view.setHeaderText("截止时间 " + date);
        } else {
            view.setTopVisibility(View.GONE);
        }

        refreshItems();

        return true;
    }

    @Override
    public boolean setPopup() {
        super.setPopup();
        // The popup shows every row without animation and hides the header, so it cannot be
        // collapsed.
        updating = true;
        onMore();
        view.setHeaderVisibility(View.GONE);
        return true;
    }

    /**
     * Pool factories delegate to the view's create methods, reading view at each call.
     */
    class ProgressItemProvider extends ObjectFactory {
        public SmsProgressLayout createProgressItem() {
            return ((ProgressListView) view).createProgressItem();
        }

        @Override
        public Object create() {
            return createProgressItem();
        }
    }

    class DetailItemProvider extends ObjectFactory {
        public MessageItemView createDetailItem() {
            return ((ProgressListView) view).createDetailItem();
        }

        @Override
        public Object create() {
            return createDetailItem();
        }
    }
}
