/*
 * Decides whether a received SMS card gets a popup. Fraud cards always do; otherwise only matched
 * cards of style 10018 or of a reminder scene get one, and a null card gets none.
 */
package cn.melvera.xin.sms;

import android.content.Context;

import cn.cydatix.online.smsapi.app.ISmsPopupFilter;
import cn.cydatix.online.smsapi.entity.SmsCardData;
import cn.melvera.xin.model.SmsReminderBuilder;

public class SmsPopupFilter implements ISmsPopupFilter {
  @Override public boolean shouldShow(Context context, SmsCardData smsCardData) {
    // 判断短信通参数为安全短信则弹框
    if (smsCardData != null && smsCardData.isFraud()) {
      return true;
    }
    if (smsCardData != null && smsCardData.isMatched()) {
      // 样式 10018 的模板弹框
      if (10018 == smsCardData.getStyleId()) {
        return true;
      }
      // 提醒场景的短信弹框
      if (SmsReminderBuilder.isReminderScene(smsCardData)) {
        return true;
      }
    }
    return false;
  }
}
