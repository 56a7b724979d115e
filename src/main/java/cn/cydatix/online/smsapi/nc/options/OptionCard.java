/*
 * Fills the option card from the SMS key-value map. The guidance and tip entries go to their text
 * views. The whole map goes to setOptions, which skips those two keys and turns every other entry
 * into a selectable row. onUpdate always reports true.
 */
package cn.cydatix.online.smsapi.nc.options;

import android.content.Context;

import cn.cydatix.online.smsapi.entity.SmsCardData;
import cn.cydatix.online.smsapi.nc.base.CardContent;

public class OptionCard extends OptionPresenter {
	public OptionCard(Context context) {
		super(context);
	}

	@Override
	protected CardContent createView() {
		return createOptionView();
	}

	protected OptionView createOptionView() {
		return new OptionViewImpl(context, this);
	}

	@Override
	public boolean onUpdate(SmsCardData data) {
		super.onUpdate(data);
		
		String optionDesp = data.getKeyValueMap().get("txt_引导语");
		String optionTip = data.getKeyValueMap().get("txt_提示");
		
		view.setGuidanceText(optionDesp);
		view.setTipText(optionTip);
		
		((OptionView) view).setOptions(data.getKeyValueMap());

		return true;
	}
}
