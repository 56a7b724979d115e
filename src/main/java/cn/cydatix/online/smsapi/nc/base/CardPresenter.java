/*
 * Generic presenter that owns one CardContent view and the current card data. The constructor
 * builds the view through createView() and a ViewNode through createViewNode(), then loads the
 * animation config. onUpdate() stores the SmsCardData that the expand-state helpers key on, so
 * those helpers return null until data arrives. Visibility, popup mode and height clamping all act
 * on the view's root View.
 */
package cn.cydatix.online.smsapi.nc.base;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import cn.cydatix.online.smsapi.entity.SmsCardData;
import cn.cydatix.online.smsapi.interfaces.Popup;
import cn.cydatix.online.smsapi.interfaces.Updatable;
import cn.cydatix.online.smsapi.nc.config.AnimConfig;
import cn.cydatix.online.smsapi.nc.config.ConfigLoader;
import cn.cydatix.online.smsapi.nc.state.CardStateManager;
import cn.cydatix.online.smsapi.nc.state.ExpandState;

public abstract class CardPresenter<T extends CardContent> implements Updatable, Refreshable, Popup {
    protected Context context;
    protected T view;
    private ViewNode viewNode;
    protected boolean popupActive;
    protected AnimConfig config;
    protected SmsCardData cardData;

    public CardPresenter(Context context) {
        this.context = context;
        // Called from the constructor, so subclass field initializers have not yet run when
        // createView() executes.
        view = (T) createView();
        viewNode = createViewNode();
        config = (AnimConfig) ConfigLoader.load(context, 0);
    }

    protected abstract CardContent createView();

    /**
     * The base version ignores the height and only makes the view visible.
     */
    public void show(int height) {
        getView().setVisibility(View.VISIBLE);
    }
    @Override
    public void refresh(){
        view.refresh();
    }
    protected ViewNode createViewNode() {
        return new ViewNode();
    }

    public View getView() {
        return view.getView();
    }

    public ViewNode getViewNode() {
        return viewNode;
    }

    /**
     * Measures the view at most config.width wide with unbounded height, and caps it at
     * config.maxHeight only when it is taller. For example, a measured 900 with maxHeight 600 sets
     * the params height to 600, while 400 is left alone. The view must already have layout params.
     */
    public void clampHeight() {
        final View view = this.view.getView();
        view.measure(
                View.MeasureSpec.makeMeasureSpec(config.width, View.MeasureSpec.AT_MOST),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        final int size = config.maxHeight;

        if (view.getMeasuredHeight() > size) {
            final ViewGroup.LayoutParams params = view.getLayoutParams();
            params.height = size;
            this.view.getView().setLayoutParams(params);
        }
    }

    @Override
    public boolean setPopup() {
        view.setPopup();
        popupActive = true;
        return true;
    }

    public void hide() {
        getView().setVisibility(View.GONE);
    }

    protected ExpandState getCardState(){
        ExpandState cardState = null;
        if(cardData != null){
            final String cardId = cardData.getId();
            cardState = CardStateManager.getInstance().get(cardId);
        }
        return cardState;

    }

    /**
     * Unlike getCardState(), this registers a new ExpandState under the card id when none is
     * stored, so later lookups find it; it still returns null without card data.
     */
    protected ExpandState getOrCreateCardState(){
        ExpandState cardState = null;
        if(cardData != null){
            final String cardId = cardData.getId();
            cardState = CardStateManager.getInstance().get(cardId);
            if(cardState == null){
                cardState = new ExpandState();
                cardState.setId(cardId);
                CardStateManager.getInstance().put(cardState);
            }
        }
        return cardState;

    }

    public void onRecycle() {

    }

    @Override
    public boolean onUpdate(SmsCardData cardData) {
        this.cardData = cardData;
        return true;
    }

}
