/*
 * Presents an SMS card through an SmsCardView. onUpdate sets the title, background colour, icon,
 * toggle, share button and divider from an SmsCardData, onRecycle reapplies a saved expand state,
 * and isChecked reports the view's expanded flag. Unlike DetailCardPanel it sets no message,
 * margin, offset or padding and does not read the fraudInlist key.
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

public class FraudCardPanel extends BaseCardPanel {

	private CardStyleConfig cardView;
	
	public FraudCardPanel(Context context) {
		super(context);
		cardView = (CardStyleConfig) ConfigLoader
				.getConfig(context,
						11);
	}
	
	@Override
	protected CardContent createView() {
		return createCardView2();
	}

	@Override
	public void bindListener(ClickListener clickListener) {
		view.setClickListener(clickListener);
	}

	/**
	 * With a saved state, the toggle image and expanded flag follow it; with none, they keep the
	 * expanded state that expand() set in onUpdate.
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

	protected CardCallback createCardView2() {
		return new SmsCardView(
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
			// A missing or malformed colour makes parseColor throw; the warning is logged,
			// onUpdate returns false and the later steps do not run.
			view.setHeight(Color.parseColor(cardData.getPrimaryColor()));
			view.setLabel(cardData.getIcon());
			// Fraud cards hide the toggle and replace the icon with the illegal image or the spam
			// image, depending on isIllegal.
			if (cardData.isFraud()) {
				view.setPosition(View.GONE);
				if(cardData.isIllegal()) {
					view.collapse();
				} else {
					view.refresh();
				}
			} else {
				view.setPosition(View.VISIBLE);
			}
			if (cardData.isNeedShare()) {
				view.setWidth(View.VISIBLE);
			} else {
				view.setWidth(View.GONE);
			}
			if (CardTypeResolver.resolveCardType(cardData) == 99) {
				view.showDivider();
			} else {
				view.hideDivider();
			}
			success = true;
		} catch (Exception e) {
			Log.w("FraudCardPanel", "Card update failed", e);
		}
		return success;
	}

}
