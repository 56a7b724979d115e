package cn.cydatix.online.smsapi.interfaces;

import android.content.Context;

import cn.cydatix.online.smsapi.entity.SmsPortData;

/**
 * Sender (port) information: name, logo and menus.
 */
public interface SmsPortDataManager {
    SmsPortData getPortInfo(Context context, String port);
}
