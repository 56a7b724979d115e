package cn.cydatix.online.smsapi.interfaces;

import android.content.Context;

import cn.cydatix.online.smsapi.entity.IdentifyInfo;
import cn.cydatix.online.smsapi.entity.SmsIdentifyResult;

import java.util.List;

/**
 * Human verification entry points. Every result comes back through a ResultListener, not a return
 * value.
 */
public interface SmsHumanCheckManager {

    /**
     * 真人认证
     *
     * @param context 上下文
     * @param htmlCheckUrl 认证地址
     * @param resultForm  认证结果
     * @param resultListener 回调
     */
    void humanCheck(Context context, String htmlCheckUrl , String resultForm, ResultListener<Boolean> resultListener);


    /**
     *
     * 获取真人认证结果【单号码，单结果】
     * @param context 上下文
     * @param smsContent sms内容
     * @param resultListener 回调
     */
    void getHumanCheckResult(Context context, String smsContent, ResultListener<SmsIdentifyResult> resultListener);
    /**
     *
     * 获取真人认证结果【多号码，多结果】
     * @param context 上下文
     * @param queryResultRequestForm 查询请求
     * @param resultListener 回调
     */
    void getHumanCheckResultBatch(Context context, String queryResultRequestForm, ResultListener<List<IdentifyInfo>> resultListener);




    /**
     * Callback for the methods above. loadFail carries no cause, so callers only learn that the
     * request did not succeed.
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
