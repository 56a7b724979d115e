/*
 * View contract for an option card: guidance and tip text, option rows, and the current selection.
 */
package cn.cydatix.online.smsapi.nc.options;

import java.util.Map;

import cn.cydatix.online.smsapi.nc.base.CardContent;

public interface OptionView extends CardContent {
	void setGuidanceText(String optionsDesp);

	void setOptions(Map<String, String> options);

	void setTipText(String text);
	
	String getSelectedOption();
}
