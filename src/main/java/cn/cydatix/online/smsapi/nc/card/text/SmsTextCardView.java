/*
 * Card content contract for text cards: title, subtitle and watermark visibility.
 */
package cn.cydatix.online.smsapi.nc.card.text;

import cn.cydatix.online.smsapi.nc.base.CardContent;

public interface SmsTextCardView extends CardContent {
	void setWatermarkVisibility(int visibility);
	void setTitle(String title);
	void setSubtitle(String sub);
}
