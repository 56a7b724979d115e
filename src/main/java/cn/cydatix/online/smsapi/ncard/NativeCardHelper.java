/*
 * Supplies SMS card data, card types and card views to the card view framework it extends, and
 * keeps a pool of detached views for reuse by card type. getCardData fetches data through
 * TerminalApi and gives it an id, and getCardType delegates to CardTypeResolver. obtainCardView
 * reuses the offered view when its type matches; otherwise it pools that view and takes a pooled
 * view of the wanted type, or creates a new CardViewImpl. destroy empties the pool and releases
 * the shared CardStateManager instance.
 */
package cn.cydatix.online.smsapi.ncard;

import android.content.Context;
import android.support.annotation.Keep;
import android.view.ViewGroup;

import cn.cydatix.online.smsapi.NCardViewHelper;
import cn.cydatix.online.smsapi.TerminalApi;
import cn.cydatix.online.smsapi.entity.CardView;
import cn.cydatix.online.smsapi.entity.SmsCardData;
import cn.cydatix.online.smsapi.nc.card.CardViewImpl;
import cn.cydatix.online.smsapi.nc.config.ConfigLoader;
import cn.cydatix.online.smsapi.nc.state.CardStateManager;

import java.util.ArrayList;
import java.util.List;

/**
 *
 * 卡片工具类
 */
@Keep
public class NativeCardHelper extends NCardViewHelper {
    private static final String NATIVE_MODEL_TYPE = "2";
    private static NativeCardHelper sHelper;
    /**
     * Views taken out of their parent and waiting for reuse; it can hold several views of the same
     * type, and only destroy empties it.
     */
    private List<CardView> mCardViewRecycleBin = new ArrayList<>();


    /**
     * 创建CardView实例
     *
     * @param context 上下文
     * @param cardType 卡片类型
     * @return 新建的卡片视图
     */
    private CardView createCardView(Context context, int cardType) {
        return new CardViewImpl(context, cardType);
    }

    /**
     * Takes the first pooled view whose type equals cardType and removes it from the pool, so the
     * same view is not handed out twice; returns null when none matches.
     */
    private CardView getCardViewFromRecyclebin(int cardType) {
        CardView result = null;
        for (CardView cardView : mCardViewRecycleBin) {
            if (isTypeSame(cardType, cardView)) {
                result = cardView;
                break;
            }
        }
        if (null != result) {
            mCardViewRecycleBin.remove(result);
        }
        return result;
    }

    /**
     * 判断当前卡片显示类型，与给定类型是否一致
     *
     * @param cardType 卡片类型
     * @param cardView 卡片视图
     * @return 类型一致时true
     */
    private boolean isTypeSame(int cardType, CardView cardView) {
        // A null view never matches, so obtainCardView treats a missing recycle view like one of
        // the wrong type.
        if (null != cardView && cardType == cardView.getCardType()) {
            return true;
        }
        return false;
    }

    private void recycleCardView(CardView cardView) {
        mCardViewRecycleBin.add(cardView);
    }

    /**
     * Any exception is swallowed, for example removeView failing on a null parent, so
     * obtainCardView still goes on to pool the view.
     */
    private void removeCardViewFromParent(CardView cardView) {
        try {
            ViewGroup parent = (ViewGroup) cardView.getParent();
            parent.removeView(cardView);
        } catch (Exception e) {
            // 不做处理
        }
    }


    @Override
    public void destroy() {
        mCardViewRecycleBin.clear();
        CardStateManager.getInstance().release();
    }

    @Override
    public SmsCardData getCardData(Context context, int id, String address,
                                   String body, long dateInMillis) {
        SmsCardData result = null;
        // The native model type constant and true are passed to the card data manager on every
        // call.
        result = TerminalApi.getCardDataManager(context).getCardData(context, address, body, dateInMillis, NATIVE_MODEL_TYPE, true);
        if (null != result) {
            // The id is id followed by the timestamp as decimal text; id 12 with dateInMillis 345
            // gives "12345".
            result.setId(id + "" + dateInMillis);
        }
        return result;
    }

    @Override
    public int getCardType(SmsCardData data) {
        return CardTypeResolver.resolveCardType(data);
    }

    @Override
    public int getTypeCount() {
        return 12;
    }

    @Override
    public CardView obtainCardView(Context context, int cardType, CardView recycleView) {
        CardView resultView = recycleView;
        // A mismatched recycle view is detached from its parent before it is pooled, so it can
        // later be placed under another parent.
        if (!isTypeSame(cardType, resultView)) {
            if (null != resultView) {
                removeCardViewFromParent(resultView);
                recycleCardView(resultView);
            }
            resultView = getCardViewFromRecyclebin(cardType);
            if (null == resultView) {
                resultView = createCardView(context, cardType);
            }
        }
        return resultView;
    }

    @Override
    public void setCardWidth(Context context, int cardWidth) {
        ConfigLoader.applyWidth(context, cardWidth);
    }
}
