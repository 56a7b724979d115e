package cn.cydatix.online.smsapi.interfaces;

import android.content.Context;

import cn.cydatix.online.smsapi.entity.SmsCardData;

/**
 * Parses an SMS into card data (parse.CardDataProvider).
 */
public interface SmsCardDataManager {
    SmsCardData getCardData(Context context, String port, String sms, long date, String type, boolean isPre);
}
