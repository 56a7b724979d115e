/*
 * Fills the validity card from the SMS key-value map. DataExtractor picks the label, validity and
 * note from lists of candidate keys, and the subtitle comes from a single key. The note gets its
 * key name as a prefix, and the note area is shown only when there is note text. Tapping the arrow
 * toggles the note between one line and full text with animation and saves the expanded flag in
 * the card state. onRecycle restores that flag without animation, and setPopup shows the note
 * fully expanded with the arrow hidden.
 */
package cn.cydatix.online.smsapi.nc.validity;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;

import cn.cydatix.online.smsapi.entity.SmsCardData;
import cn.cydatix.online.smsapi.nc.base.CardContent;
import cn.cydatix.online.smsapi.nc.util.DataExtractor;
import cn.cydatix.online.smsapi.nc.state.ExpandState;
import cn.cydatix.online.util.StringPair;

import java.util.Map;

/**
 * <p>有效期卡片：有效期、标题、标签、副标题，下方为可展开的备注内容</p>
 */
public class ValidityCard extends ValidityPresenter {
    public ValidityCard(Context context) {
        super(context);
    }

    /**
     * 为容器视图绑定布局
     *
     * @return 容器视图
     */
    @Override
    protected CardContent createView() {
        // Delegates to createView3, so a subclass can override that method to supply a different
        // ValidityView.
        return createView3();
    }

    protected ValidityView createView3() {
        return new ValidityViewImpl(context, this);
    }

    /**
     * 回收卡片，更新当前状态
     */
    @Override
    public void onRecycle() {
        ExpandState state = getCardState();
        if (state != null) {
            // 1. content
            if (state.isExpanded()) {
                // Restores the saved flag without animation (second argument false).
                view.setContentExpanded(true, false);
            } else {
                view.setContentExpanded(false, false);
            }
        }
    }

    /**
     * 点击箭头时展开或收起备注内容，并记录状态
     */
    @Override
    public void onClick(View v) {
        // The current state comes from the arrow's direction; each tap flips it with animation and
        // saves the new value.
        if (view.isExpanded()) {
            view.setContentExpanded(false, true);
            getOrCreateCardState().setExpanded(false);
        } else {
            view.setContentExpanded(true, true);
            getOrCreateCardState().setExpanded(true);
        }
    }

    /**
     * 解析数据，更新视图
     */
    @Override
    public boolean onUpdate(SmsCardData cardData) {
        super.onUpdate(cardData);
        try {
            // Works on a copy of the card's map; any failure in this block, such as a null map,
            // makes onUpdate return false.
            Map<String, String> temp = (Map<String, String>) cardData.getKeyValueMap().clone();
            // 1. combine label
            String label = DataExtractor.extract(temp, "txt_奖励", "txt_优惠内容", "txt_礼品名称").getValue();
            // 2. combine validity
            String validity = DataExtractor.extract(temp, "txt_有效期限", "txt_有效期").getValue();
            // 3. combine content
            StringPair pair = DataExtractor.extract(temp, "txt_备注", "txt_提示");
            // Prefixes the note with the pair's key and a full-width colon unless it already
            // starts with that key. Example: key K and content "abc" give "K：abc"; "K：abc" stays
            // as it is.
            String content = pair.getValue();
            if (!TextUtils.isEmpty(content) && !content.startsWith(pair.getKey())) {
                content = TextUtils.concat(pair.getKey(), "：", content).toString();
            }
            // 4. combine title
            String title = temp.get("txt_使用条件");
            // 4. set texts
            view.setSubtitle(title);
            view.setLabel(label);
            // An unparsable colour throws here and leads to the false return below.
            view.setTextColor(Color.parseColor(cardData.getPrimaryColor()));
            view.setTitle(validity);
            // 5. set bar
            if (TextUtils.isEmpty(content)) {
                // No note text hides both the dotted bar and the note area.
                view.setBarVisibility(View.GONE);
            } else {
                view.setBarVisibility(View.VISIBLE);
                view.setContent(content);
            }
            // 6. validity
            if (TextUtils.isEmpty(validity)) {
                // INVISIBLE keeps the label's space, so titleView, placed RIGHT_OF it, doesn't
                // move.
                view.setValidityVisibility(View.INVISIBLE);
            } else {
                view.setValidityVisibility(View.VISIBLE);
            }
            // 8. background
            if (cardData.getMenuList() != null && cardData.getMenuList().size() > 0) {
                // With a menu list present the note area gets a flat colour; without one it gets a
                // rounded drawable.
                view.setRoundedBackground(false);
            } else {
                view.setRoundedBackground(true);
            }
        } catch (Exception e) {
            // Views already updated before the exception keep their new values.
            return false;
        }
        return true;
    }

    /**
     * 卡片变成弹窗时，设置弹窗数据
     */
    @Override
    public boolean setPopup() {
        super.setPopup();
        // Expands the note at once and hides the arrow, so the popup can't be collapsed.
        view.setContentExpanded(true, false);
        view.setIndicatorVisibility(View.GONE);
        return true;
    }
}
