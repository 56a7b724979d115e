/*
 * View contract for the sender card: visibility and text setters for the sender, subject and info
 * lines.
 */
package cn.cydatix.online.smsapi.nc.sender;

import cn.cydatix.online.smsapi.nc.base.CardContent;

public interface SenderInfoView extends CardContent {
	void setSenderVisibility(int visibility);

	void setSenderText(String text);

	void setSubjectVisibility(int visibility);

	void setSubjectText(String text);

	void setInfoVisibility(int visibility);

	void setInfoText(String text);
}
