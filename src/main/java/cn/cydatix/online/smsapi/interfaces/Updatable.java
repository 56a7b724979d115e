/*
 * Callback that receives new SMS card data and returns a boolean.
 */
package cn.cydatix.online.smsapi.interfaces;

import android.support.annotation.Keep;

import cn.cydatix.online.smsapi.entity.SmsCardData;

public interface Updatable {

    @Keep
    boolean onUpdate(SmsCardData data);

}
