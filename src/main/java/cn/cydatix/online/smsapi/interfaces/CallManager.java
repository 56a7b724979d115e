package cn.cydatix.online.smsapi.interfaces;

import android.content.Context;

import cn.cydatix.online.smsapi.entity.CheckResult;

/**
 * The phone-number mark database of incoming calls.
 */
public interface CallManager {
    void createDatabase(Context context, boolean allowMobile);

    void queryCheckResult(Context context, boolean allowMobile, CheckResult checkResult);
}
