package cn.com.drateria.autoidfy.recovery;

import android.content.Context;
import android.support.annotation.Keep;

import cn.com.drateria.base.database.SmsDatabase;
import cn.com.drateria.base.utils.ThreadUtil;

/**
 * 纠错服务接口
 */
@Keep
public class RecoveryApi {

    /**
     * 【认领】
     *
     * @param context
     * @param address
     * @param date
     * @param body
     * @return 本地是否存储成功
     */
    public static boolean recovery(final Context context, final String address, final String date, final String body) {
        // The network post runs on the calling thread. The return value says whether the server
        // accepted the claim and the local update ran.
        RecoveryTask recoveryTask = new RecoveryTask(context, address, body, date);
        return recoveryTask.submitCorrection();
    }

    /**
     * 【认领】
     *
     * @param context
     * @param address
     * @param body
     * @param callback 回调:本地是否存储成功
     */
    public static void recoveryAsync(final Context context, final String address, final String body, final String date
            , final RecoveryCallback callback) {
        // Parameter order here is address, body, date. In recovery it is address, date, body.
        RecoveryTask recoveryTask = new RecoveryTask(context, address, body, date, callback);

        ThreadUtil.runOnWorkThread(recoveryTask);
    }


    /**
     * 是否已经存在认领短信 “正常”库
     *
     * @param context
     * @param address
     * @param body
     * @return true——已存在
     */
    public static boolean isRecoveryMessageExist(final Context context, final String address, final String body) {
        // Shares the existsBlocked lookup with FraudIdentiApi.isRecovery.
        return SmsDatabase.getInstance(context).existsBlocked(address, body);
    }


    @Keep
    public interface RecoveryCallback{
        void callback(boolean isSuccess);
    }
}
