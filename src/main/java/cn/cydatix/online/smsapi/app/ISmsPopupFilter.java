package cn.cydatix.online.smsapi.app;

import android.content.Context;

import cn.cydatix.online.smsapi.entity.SmsCardData;

/**
 * Decides whether SmsResponseService opens SmsPopupActivity for a new card.
 */
public interface ISmsPopupFilter {
    boolean shouldShow(Context context, SmsCardData smsCardData);
}
