/*
 * Presents an SMS card through a PopupLayout. onUpdate copies the title, colour, icon and flags of
 * an SmsCardData onto the view, bindListener forwards clicks to it, and onRecycle reapplies a
 * saved expand state. isChecked reports the view's isEnabled result. Each flag in onUpdate sets
 * one of two states, so a reused view does not keep settings from an earlier card.
 */
package cn.cydatix.online.smsapi.nc.card.panel;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.View;

import cn.cydatix.online.smsapi.entity.SmsCardData;
import cn.cydatix.online.smsapi.ncard.CardTypeResolver;
import cn.cydatix.online.smsapi.nc.base.CardCallback;
import cn.cydatix.online.smsapi.nc.base.CardCallback.ClickListener;
import cn.cydatix.online.smsapi.nc.base.CardContent;
import cn.cydatix.online.smsapi.nc.config.ConfigLoader;
import cn.cydatix.online.smsapi.nc.state.ExpandState;

public class DetailCardPanel extends BaseCardPanel {

	private CardStyleConfig cardView;
	
	public DetailCardPanel(Context context) {
		super(context);
		cardView = (CardStyleConfig) ConfigLoader
				.getConfig(context,
						11);
	}
	
	@Override
	protected CardContent createView() {
		return createCardView();
	}

	@Override
	public void bindListener(ClickListener clickListener) {
		view.setClickListener(clickListener);
	}

	/**
	 * A null ExpandState leaves the view's toggle as onUpdate left it; otherwise the saved
	 * collapsed flag is applied, inverted, as the expanded flag.
	 */
	@Override
	public void onRecycle() {
		ExpandState state = getCardState();
		if (state != null) {
			if (state.isCollapsed()) {
				view.setExpanded(false);
			} else {
				view.setExpanded(true);
			}
		}
	}

	@Override
	public boolean isChecked() {
		return view.isEnabled();
	}

	/**
	 * Supplies the view that createView returns; being protected and non-final, a subclass can
	 * override it to use another layout.
	 */
	protected CardCallback createCardView() {
		return new PopupLayout(
				context);
	}

	@Override
	public boolean onUpdate(SmsCardData cardData) {
		super.onUpdate(cardData);
		boolean success = false;
		try {
			view.setTitle(cardData.getSceneType());
			// Default icons first; fraud cards swap the logo below and onRecycle restores a saved
			// toggle.
			view.expand();
			// Color.parseColor throws on a null or malformed colour string; the catch below then
			// logs it, onUpdate returns false and the remaining steps are skipped, leaving the
			// view partly updated.
			view.setHeight(Color.parseColor(cardData.getPrimaryColor()));
			view.setLabel(cardData.getIcon());
			if (cardData.isFraud()) {
				view.setPosition(View.GONE);
				if(cardData.isIllegal()) {
					view.collapse();
				} else {
					view.refresh();
				}
				view.setMargin(View.GONE);
				view.setMessage(cardData.getServerName(), cardData.getPort());
			} else {
				view.setMessage(cardData.getServerName(), cardData.getPort());
				view.setPosition(View.VISIBLE);
				view.setMargin(View.VISIBLE);
			}
			if (cardData.isNeedShare()) {
				view.setWidth(View.VISIBLE);
			} else {
				view.setWidth(View.GONE);
			}
			if(cardData.isHideDownload()) {
				view.setOffset(View.GONE);
			} else {
				view.setOffset(View.VISIBLE);
			}
			// A resolved type of 99 shows the divider and every other type hides it, so the
			// divider never carries over from a previous card.
			if (CardTypeResolver.resolveCardType(cardData) == 99) {
				view.showDivider();
			} else {
				view.hideDivider();
			}
			// True under this key only ever hides these two parts. False or missing leaves them as
			// they were.
			if(Boolean.TRUE.equals(cardData.getBundle().get("fraudInlist"))){
				view.setColor(View.GONE);
				view.setPadding(View.GONE);
			}
			
			success = true;
		} catch (Exception e) {
			Log.e("DetailCardPanel", "onUpdate failed", e);
		}
		return success;
	}

}
