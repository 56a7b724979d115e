/*
 * Assembles an SMS card from four presenters stacked in a ShadowLayout: a header panel, a middle
 * FrameLayout holding an expandable content presenter and a body presenter chosen by card type,
 * and a menu footer. Only one of content and body is shown at a time. The inline header's toggle
 * swaps them and saves the choice in CardStateManager under the card id. onUpdate() resets the
 * card, feeds the data to header, content, body and footer in that order until one reports false,
 * and logs stat events. setPopup() switches every part to popup mode and swaps in a detail header.
 */
package cn.cydatix.online.smsapi.nc.card;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import cn.cydatix.online.smsapi.LogManager;
import cn.cydatix.online.smsapi.StatEvent;
import cn.cydatix.online.smsapi.entity.CardView;
import cn.cydatix.online.smsapi.entity.Menu;
import cn.cydatix.online.smsapi.entity.SmsCardData;
import cn.cydatix.online.smsapi.interfaces.ActionProcessor;
import cn.cydatix.online.smsapi.interfaces.LoadUrlCallback;
import cn.cydatix.online.smsapi.interfaces.SendMessageProxy;
import cn.cydatix.online.smsapi.ncard.CardTypeResolver;
import cn.cydatix.online.smsapi.nc.base.CardCallback;
import cn.cydatix.online.smsapi.nc.base.CardPresenter;
import cn.cydatix.online.smsapi.nc.base.Refreshable;
import cn.cydatix.online.smsapi.nc.config.AnimConfig;
import cn.cydatix.online.smsapi.nc.config.ConfigLoader;
import cn.cydatix.online.smsapi.nc.state.CardStateManager;
import cn.cydatix.online.smsapi.nc.state.ExpandState;
import cn.cydatix.online.smsapi.nc.card.panel.BaseCardPanel;
import cn.cydatix.online.smsapi.nc.card.panel.DetailCardPanel;
import cn.cydatix.online.smsapi.nc.card.panel.FraudCardPanel;
import cn.cydatix.online.smsapi.nc.expand3.ExpandCardPresenter;
import cn.cydatix.online.smsapi.nc.expand3.ExpandView;
import cn.cydatix.online.smsapi.nc.menu.MenuPresenter;
import cn.cydatix.online.smsapi.nc.menu.MenuPresenterImpl;
import cn.cydatix.online.smsapi.ui.widget.ShadowLayout;
import cn.cydatix.online.util.ExceptionUtil;
import cn.cydatix.online.util.ShareUtil;

import java.util.List;

public class CardViewImpl extends CardView implements Refreshable {
    /**
     * Listener for the inline header: besides swapping the panels, it records the result in the
     * card's ExpandState, creating one on the first toggle.
     */
    private CardCallback.ClickListener actionListener = new CardCallback.ClickListener() {
        @Override
        public void onToggle() {
            ExpandState cardState = CardStateManager.getInstance().get(cardData.getId());
            if(cardState == null){
                cardState = new ExpandState();
                cardState.setId(cardData.getId());
                CardStateManager.getInstance().put(cardState);
            }
            final boolean isExpanded;
            // When the header's checked state equals config.expandOnCheck, the card collapses to
            // the body, passing the content's current height to body.show(). Otherwise the content
            // opens, given the body's current height.
            if (headerPresenter.isChecked() == config.expandOnCheck) {
                bodyPresenter.show(contentPresenter.getView().getHeight());
                contentPresenter.hide();
                isExpanded = false;

            } else {
                final int height = bodyPresenter.getView().getHeight();
                contentPresenter.show(height);
                bodyPresenter.hide();
                isExpanded = true;
            }
            cardState.setHeaderExpanded(isExpanded);

        }

        @Override
        public void onSend() {
            // Shares this whole card view, then logs a StatEvent carrying the port and the model
            // id, the id turned into a string.
            ShareUtil.share(getContext(),CardViewImpl.this);
            StatEvent event = new StatEvent(getContext(), 32);
            event.setPort(cardData.getPort());
            event.setModelId("" + cardData.getModelId());
            LogManager.enqueue(getContext(), event);
        }
    };
    /**
     * Popup header listener: it swaps the panels the same way but saves nothing, so toggling in
     * the popup leaves the stored inline state unchanged.
     */
    private CardCallback.ClickListener popupListener = new CardCallback.ClickListener() {
        @Override
        public void onToggle() {
            if (headerPresenter.isChecked() == config.expandOnCheck) {
                bodyPresenter.show(contentPresenter.getView().getHeight());
                contentPresenter.hide();
            } else {
                final int height = bodyPresenter.getView().getHeight();
                contentPresenter.show(height);
                bodyPresenter.hide();
            }
        }

        @Override
        public void onSend() {
            ShareUtil.share(getContext(),CardViewImpl.this);
            StatEvent event = new StatEvent(getContext(), 32);
            event.setPort(cardData.getPort());
            event.setModelId("" + cardData.getModelId());
            LogManager.enqueue(getContext(), event);
        }
    };
    private SmsCardData cardData;
    private int cardType;
    private AnimConfig config;
    private BaseCardPanel headerPresenter;
    private CardPresenter<ExpandView> contentPresenter;
    private CardPresenter bodyPresenter;
    private MenuPresenter footerPresenter;
    private ShadowLayout shadowLayout;

    public CardViewImpl(Context context, int cardType) {
        super(context);
        config = (AnimConfig) ConfigLoader.load(context, 0);
        this.cardType = cardType;
        headerPresenter = createHeaderPresenter();
        headerPresenter.bindListener(actionListener);
        contentPresenter = createContentPresenter();
        bodyPresenter = createBodyPresenter(cardType);
        footerPresenter = createFooterPresenter();
        // All four presenters must exist before bindPresenters() links their nodes and
        // buildLayout() adds their views.
        bindPresenters();
        buildLayout();
    }


    private void reportCardShown(final Context context,SmsCardData cardData){
        StatEvent event = new StatEvent(context, 36);
        event.setPort(cardData.getPort());
        event.setModelId("" + cardData.getModelId());
        LogManager.enqueue(context, event);

    }
    /**
     * Logs one event per menu item with its id and name; a null or empty menu list logs nothing.
     */
    private void reportMenuItems(final Context context,SmsCardData cardData){
        List<Menu> menuList = cardData.getMenuList();
        if(menuList != null && menuList.size()>0){
            for(Menu menu:menuList){
                StatEvent event = new StatEvent(context, 37);
                event.setPort(cardData.getPort());
                event.setModelId("" + cardData.getModelId());
                event.setCardMenuId("" + menu.getId());
                event.setMenuName(menu.getName());
                LogManager.enqueue(context, event);
            }
        }

    }

    /**
     * Links the header to the body as next and the footer as child, the body to the header as
     * parent and the footer as child, and the footer to the header as parent and the body as next.
     * Each block is skipped when that presenter's createViewNode() returns null.
     */
    private void bindPresenters() {
        if (headerPresenter.getViewNode() != null) {
            headerPresenter.getViewNode().setNext(bodyPresenter.getViewNode());
            headerPresenter.getViewNode().setChild(footerPresenter.getViewNode());

        }
        if (bodyPresenter.getViewNode() != null) {
            bodyPresenter.getViewNode().setParent(headerPresenter.getViewNode());
            bodyPresenter.getViewNode().setChild(footerPresenter.getViewNode());
        }
        if (footerPresenter.getViewNode() != null) {
            footerPresenter.getViewNode().setParent(headerPresenter.getViewNode());
            footerPresenter.getViewNode().setNext(bodyPresenter.getViewNode());
        }
    }

    protected CardPresenter createBodyPresenter(int cardType) {
        return CardTypeResolver.createHandler(getContext(), cardType);
    }

    public void buildLayout() {
        shadowLayout = new ShadowLayout(getContext());
        shadowLayout.setShadow(true);
        shadowLayout.setOrientation(LinearLayout.VERTICAL);
        shadowLayout.addView(headerPresenter.getView());
        // Content and body share this FrameLayout at the same spot, so visibility alone decides
        // which one the user sees.
        FrameLayout middlePanelLayout = new FrameLayout(getContext());
        middlePanelLayout.addView(contentPresenter.getView());
        middlePanelLayout.addView(bodyPresenter.getView());
        shadowLayout.addView(middlePanelLayout);
        shadowLayout.addView(footerPresenter.getView());
        addView(shadowLayout);
    }

    @Override
    public void refresh(){
        // Resets to the collapsed layout, with the body shown and the content hidden, before each
        // presenter refreshes, so a reused card does not keep the previous card's expansion.
        bodyPresenter.show(-100);
        contentPresenter.hide();

        headerPresenter.refresh();
        contentPresenter.refresh();
        bodyPresenter.refresh();
        footerPresenter.refresh();
    }

    protected BaseCardPanel createHeaderPresenter() {
        return new FraudCardPanel(getContext());
    }

    protected CardPresenter<ExpandView> createContentPresenter() {
        return new ExpandCardPresenter(getContext());
    }

    protected MenuPresenter createFooterPresenter() {
        return new MenuPresenterImpl(getContext());
    }

    /**
     * Exposes the type-specific body presenter, not the header or the content presenter.
     */
    public CardPresenter getCardPresenter() {
        return bodyPresenter;
    }

    @Override
    public int getCardType() {
        return cardType;
    }

    @Override
    public boolean onUpdate(SmsCardData cardData) {
        boolean result = false;
        // Null data returns false without touching the views.
        if (cardData == null) {
            return result;
        }
        try {
            this.cardData = cardData;
            // The reset comes first so that the saved state restored below, or the collapsed
            // default when none is saved, is applied to a clean layout.
            refresh();
            try {
                // Parsing only validates the colour; any exception, including one from a null
                // string, replaces it with config.defaultColor on the data object itself.
                Color.parseColor(this.cardData.getPrimaryColor());
            } catch (Exception e) {
                this.cardData.setPrimaryColor(config.defaultColor);
            }
            boolean updated = headerPresenter.onUpdate(this.cardData);
            headerPresenter.onRecycle();

            // Restore the saved expand state of this card
            ExpandState cardState = CardStateManager.getInstance().get(this.cardData.getId());
            // An expanded state shows the content at the saved height and hides the body, and a
            // collapsed state shows the body; with no saved state the default from refresh()
            // stays.
            if (cardState != null) {
                if (cardState.isHeaderExpanded()) {
                    contentPresenter.show(cardState.getHeight());
                    bodyPresenter.hide();
                } else {
                    bodyPresenter.show(contentPresenter.getView().getHeight());
                    contentPresenter.hide();
                }
            }

            // Each later presenter is updated only while every earlier one returned true. For
            // example, a false from the header skips content, body and footer, and the method
            // returns false.
            if (updated) {
                    updated &= contentPresenter.onUpdate(this.cardData);

                contentPresenter.onRecycle();
            }

            if (updated) {
                updated &= bodyPresenter.onUpdate(this.cardData);
                bodyPresenter.onRecycle();

            }

            if (updated) {
                updated &= footerPresenter.onUpdate(this.cardData);
            }

            // Stat events are logged even when the update chain returned false, but not after an
            // exception.
            reportCardShown(getContext(),cardData);
            reportMenuItems(getContext(),cardData);
            result = updated;
        } catch (Exception e) {
            Log.e("CardViewImpl",
                    ExceptionUtil.getStackTrace(e));
        }
        return result;
    }

    @Override
    public void setLoadUrlCallback(LoadUrlCallback callback) {
        // URL loading, action results and message sending are all handled by the footer menu
        // presenter.
        footerPresenter.setLoadUrlCallback(callback);
    }

    @Override
    public boolean setPopup() {
        boolean result = false;
        try {
            bodyPresenter.setPopup();
            // Height is clamped unless the bundle holds fraudInlist set to true; a missing key and
            // a false value both clamp.
            if(cardData.getBundle().containsKey("fraudInlist")){
                if(!(Boolean)cardData.getBundle().get("fraudInlist")){
                    bodyPresenter.clampHeight();
                }
            }else{
                bodyPresenter.clampHeight();
            }

            contentPresenter.setPopup();

            // Replace the inline header with the detail header
            shadowLayout.removeView(headerPresenter.getView());
            // The field now points at the detail panel, so later onUpdate() calls reach it and not
            // the removed inline header. Index 0 keeps it above the middle panel and the footer.
            headerPresenter = new DetailCardPanel(getContext());
            headerPresenter.bindListener(popupListener);
            shadowLayout.addView(headerPresenter.getView(),0);

            // Refreshes and then binds the current data, the same reset-then-update order that
            // onUpdate() follows.
            headerPresenter.refresh();
            headerPresenter.onUpdate(cardData);

            footerPresenter.setPopup();
            result = true;
        } catch (Exception e) {
            Log.e("CardViewImpl",
                    ExceptionUtil.getStackTrace(e));
        }
        return result;
    }

    @Override
    public void setProcessResultListener(ActionProcessor.ProcessResultListener processResultListener) {
        footerPresenter.setProcessResultListener(processResultListener);
    }

    @Override
    public void setSendMessageProxy(SendMessageProxy sendMessageProxy) {
        footerPresenter.setSendMessageProxy(sendMessageProxy);
    }

    @Override
    public void setShadow(boolean shadow) {
        shadowLayout.setShadow(shadow);
    }
}
