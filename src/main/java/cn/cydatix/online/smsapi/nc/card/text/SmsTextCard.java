/*
 * Presents a plain-text SMS card. onUpdate puts the message text in the title, picks a warning
 * subtitle from the bundle's safeType and opType, and shows or hides the watermark from
 * show_watermarker. The view comes from TextCardViewImpl, which is built with this presenter.
 */
package cn.cydatix.online.smsapi.nc.card.text;

import android.content.Context;
import android.view.View;

import cn.cydatix.online.smsapi.entity.SmsCardData;
import cn.cydatix.online.smsapi.nc.base.CardContent;

import java.io.Serializable;
import java.util.HashMap;

public class SmsTextCard extends SmsTextCardHost {

	public SmsTextCard(Context context) {
		super(context);
	}
	
	@Override
	protected CardContent createView() {
		return createTextView();
	}

	protected SmsTextCardView createTextView() {
		return new TextCardViewImpl(context, this);
	}
	
	@Override
	public boolean onUpdate(SmsCardData cardData) {
		super.onUpdate(cardData);
		boolean success = false;
		try {
			view.setTitle(cardData.getSmsText());
			HashMap<String, Serializable> bundle = cardData.getBundle();
			// An absent key counts as 0; a present value that is not an Integer makes the cast
			// throw, so onUpdate returns false.
			int safeType = bundle.containsKey("safeType") ? ((Integer) bundle.get("safeType")).intValue() : 0;
			int opType = bundle.containsKey("opType") ? ((Integer) bundle.get("opType")).intValue() : 0;
			// Type 3 in either field wins over the other checks. Any other value clears the
			// subtitle, so a reused card drops the warning of an earlier message.
			if(opType == 3 || safeType == 3) {
				view.setSubtitle("提示：内含非法网址，请谨慎操作！");
			} else if(safeType == 2){
				view.setSubtitle("提示：疑似诈骗短信，请谨慎操作！");
			} else if(safeType == 6) {
				view.setSubtitle("提示：疑似违法不良短信，请谨慎操作！");
			} else {
				view.setSubtitle(null);
			}
			// A missing key hides the watermark; a non-Boolean value throws, the catch swallows
			// it, and onUpdate returns false.
			boolean showMark = cardData.getBundle().containsKey("show_watermarker") ? ((Boolean) cardData.getBundle().get("show_watermarker")).booleanValue() : false;
			if(showMark) {
				view.setWatermarkVisibility(View.VISIBLE);
			} else {
				view.setWatermarkVisibility(View.GONE);
			}
			success = true;
		} catch (Exception e) {
			
		}
		return success;
	}

}
