package cn.cydatix.online.smsapi.interfaces;

import android.content.Context;

import cn.cydatix.online.smsapi.entity.IdentifyInfo;
import cn.cydatix.online.smsapi.entity.SmsIdentifyResult;

import java.util.List;

/**
 * Identifies received messages, either with a blocking call that returns the result or with an
 * asynchronous call that reports through ResultListener.
 */
public interface SmsIdentifyManager {


    /**
     * 同步识别
     *
     * @param context    上下文
     * @param smsAddress 发件人
     * @param smsBody   短信内容
     */
    SmsIdentifyResult smsTrueCheck(Context context, String smsAddress, String smsBody);


    /**
     *异步识别
     *
     * @param context    上下文
     * @param smsAddress 发件人
     * @param smsBody    短信内容
     * @param resultListener 回调
     */
    void smsTrueCheckAsync(Context context, String smsAddress, String smsBody, ResultListener<SmsIdentifyResult> resultListener);

    /**
     * 获取单条识别信息
     *
     * @param context    上下文
     * @param smsContent 短信内容
     */
    IdentifyInfo selectIdentifyInfo(Context context, String smsContent);

    /**
     * 获取所有识别结果
     *
     * @param context 上下文
     */
    List<IdentifyInfo> selectAllIdentifyInfo(Context context);

    /**
     * 按识别结果获取识别信息
     *
     * @param context    上下文
     * @param identifyResult 识别结果
     */
    List<IdentifyInfo> selectIdentifyInfosByResult(Context context, int identifyResult);


    /**
     * 获取支持状态
     *
     * @param context 上下文
     * @param smsAddress 发件人
     */
    boolean getSupportState(Context context, String smsAddress);

    /**
     * 根据发件人地址判断是否在白名单
     *
     * @param smsAddress 发件人
     */
    boolean isWhite(String smsAddress);

    /**
     * This type is separate from SmsHumanCheckManager.ResultListener despite the same shape. An
     * object must implement each one to be passed to both interfaces.
     */
    public interface ResultListener<T> {
        /**
         * 加载成功的回调
         */
        void loadSuccess(T data);

        /**
         * 加载失败的回调
         */
        void loadFail();
    }
}
