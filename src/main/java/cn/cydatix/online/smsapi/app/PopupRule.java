/*
 * Works out which popup rule applies now, lifts a one-week or one-month disable once that span has
 * passed, and keeps the stored rule time.
 */
package cn.cydatix.online.smsapi.app;

import android.content.Context;

import cn.cydatix.online.smsapi.SmsPlus4App;

public class PopupRule {

	public static final int RULE_ALWAYS_PERMIT_POPUP = 0;
	public static final int RULE_DISABLE_ONE_WEEK = 1;
	public static final int RULE_DISABLE_ONE_MONTH = 2;
	public static final int RULE_ALWAYS_DISABLE_POPUP = 3;
	
	/**
	 * A missing setting (-1) counts as always permit. For week or month, an elapsed time at or
	 * over the span re-enables card messages and returns permit, though the stored rule stays the
	 * same. Example: set 8 days ago, 691200000 ≥ 604800000, so it returns 0. Any positive elapsed
	 * time returns without a write. Other rules reset the time to 0.
	 */
	static int resolveRule(Context context) {
		long timestamp = 0;
		int rule = SmsPlus4App.getPopupRuleSetting(context);
		if(rule == -1) {
			rule = RULE_ALWAYS_PERMIT_POPUP;
		}
		timestamp = SmsPlus4App.getPopupRuleSettingTime(context);
		long now = System.currentTimeMillis();
		
		switch(rule) {
			case RULE_DISABLE_ONE_WEEK:
				long week = 604800000;
				long timeSpan = 0;
				timeSpan = now - timestamp;
				
				if(timeSpan >= week) {
					SmsPlus4App.enableCardMessage(context);
					rule = RULE_ALWAYS_PERMIT_POPUP;
				}
				if(timeSpan > 0) return rule;
				break;
			case RULE_DISABLE_ONE_MONTH:
				long month = 2592000000l;
				timeSpan = now - timestamp;
				if(timeSpan >= month) {
					SmsPlus4App.enableCardMessage(context);
					rule = RULE_ALWAYS_PERMIT_POPUP;
				}
				if(timeSpan > 0) return rule;
				break;
			default:
				SmsPlus4App.setPopupRuleTime(context, 0);
				return rule;
		}
		
		// Reached only when the stored time is now or later, which restarts the span from now.
		SmsPlus4App.setPopupRuleTime(context, now);
		return rule;
	}
}
