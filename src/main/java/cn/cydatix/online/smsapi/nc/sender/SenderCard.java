/*
 * Shows the sender, subject and activity-info lines from the SMS key-value map. Each line is
 * visible only when its entry is non-null and non-empty and hidden otherwise, so every update
 * resets all three.
 */
package cn.cydatix.online.smsapi.nc.sender;

import android.content.Context;
import android.view.View;

import cn.cydatix.online.smsapi.entity.SmsCardData;
import cn.cydatix.online.smsapi.nc.base.CardContent;

public class SenderCard extends SenderInfoPresenter {
	public SenderCard(Context context) {
		super(context);
	}

	@Override
	protected CardContent createView() {
		return createSenderView();
	}

	protected SenderInfoView createSenderView() {
		return new SenderInfoViewImpl(context, this);
	}

	@Override
	public boolean onUpdate(SmsCardData data) {
		super.onUpdate(data);

		String senderDesp = data.getKeyValueMap().get("txt_发件人");
		String subject = data.getKeyValueMap().get("txt_邮件标题");
		String smsInfo = data.getKeyValueMap().get("txt_活动信息");

		// The sender text gets a fixed label prefix before display.
		if (senderDesp != null && senderDesp.length() > 0) {
			view.setSenderText("发件人：" + senderDesp);
			// 0 is View.VISIBLE.
			view.setSenderVisibility(0);
		} else {
			view.setSenderVisibility(View.GONE);
		}

		if (subject != null && subject.length() > 0) {
			view.setSubjectVisibility(0);
			view.setSubjectText(subject);
		}else {
			view.setSubjectVisibility(View.GONE);
		}

		if (smsInfo != null && smsInfo.length() > 0) {
			// setInfoVisibility also toggles the dotted divider above the info line.
			view.setInfoVisibility(0);
			view.setInfoText(smsInfo);
		}else {
			view.setInfoVisibility(View.GONE);
		}

		return true;
	}
}
