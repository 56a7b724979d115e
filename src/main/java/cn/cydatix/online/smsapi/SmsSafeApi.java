/*
 * Hands out process-wide singletons for the call manager, the human-check manager and the SMS
 * identify manager, each created lazily under double-checked locking on a volatile field. init
 * loads the suspicious-text library through TxtIdentifyApi when spam checking is on, then
 * registers a callback with CacheListenerRegistry whose refresh loads it again.
 */
package cn.cydatix.online.smsapi;

import android.content.Context;
import android.support.annotation.Keep;
import android.util.Log;

import cn.cydatix.online.smsapi.cache.CallManagerImpl;
import cn.cydatix.online.smsapi.cache.HumanCheckManagerImpl;
import cn.cydatix.online.smsapi.cache.SmsIdentifyManagerImpl;
import cn.cydatix.online.smsapi.core.Priority;
import cn.cydatix.online.smsapi.interfaces.CallManager;
import cn.cydatix.online.smsapi.interfaces.SmsHumanCheckManager;
import cn.cydatix.online.smsapi.interfaces.SmsIdentifyManager;
import cn.cydatix.online.util.ExceptionUtil;
import cn.com.drateria.autoidfy.txtidfy.TxtIdentifyApi;

/**
 * 类名称	： 　　SmsSafeApi<br>
 * 功能描述	： 　　短信安全<br>
 */
@Keep
public class SmsSafeApi {
    private static final String TAG = "SmsSafeApi";

    private static volatile SmsIdentifyManager sIdentifyManager;
    private static volatile SmsHumanCheckManager sHumanCheckManager;
    private static volatile CallManager sCallManager;

    /**
     * Callback registered with CacheListenerRegistry at default priority. Its refresh runs
     * TxtIdentifyApi.init again with the given context.
     */
    private static DatabaseProvider sUpdated = new DatabaseProvider() {

        @Override
        public Priority getPriority() {
            return Priority.DEFAULT;
        }

        @Override
        public void refresh(Context context) {
            TxtIdentifyApi.init(context);
        }
    };

    /**
     * 功能简述　　#获取可疑通话管理器接口<br>
     * 功能详述　　#获取可疑通话管理器接口<br>
     * 参数说明
     *
     * @return 可疑通话管理器接口
     */
    public static CallManager getCallManager() {
        // volatile makes the published instance visible to every thread; each manager locks on its
        // own interface's Class object. There is no try here, so an exception from the constructor
        // reaches the caller.
        if (sCallManager == null) {
            synchronized (CallManager.class) {
                if (sCallManager == null) {
                    sCallManager = new CallManagerImpl();
                }
            }
        }
        return sCallManager;
    }

    /**
     * 功能简述　　#创建人机校验管理器接口<br>
     * 功能详述　　#创建人机校验管理器接口<br>
     * 参数说明
     *
     * @return 人机校验管理器接口
     * 若返回null表示SDK人机校验管理器创建失败
     */
    public static SmsHumanCheckManager getHumanCheckManager(Context context) {
        // If getInstance throws, the error is logged, null is returned and the field stays null,
        // so the next call tries again; the context matters only on the call that creates the
        // instance.
        if (sHumanCheckManager == null) {
            synchronized (SmsHumanCheckManager.class) {
                if (sHumanCheckManager == null) {
                    try {
                        HumanCheckManagerImpl manager = HumanCheckManagerImpl.getInstance(context);
                        sHumanCheckManager = manager;
                    } catch (Exception e) {
                        Log.e(TAG, ExceptionUtil.getStackTrace(e));
                    }
                }
            }
        }
        return sHumanCheckManager;
    }

    /**
     * 功能简述　　#创建短信识别管理器接口<br>
     * 功能详述　　#创建短信识别管理器接口<br>
     * 参数说明
     *
     * @return 短信识别管理器接口
     * 若返回null表示SDK短信识别管理器创建失败
     */
    public static SmsIdentifyManager getIdentifyManager() {
        // Same retry-on-failure pattern as getHumanCheckManager, with no context needed.
        if (sIdentifyManager == null) {
            synchronized (SmsIdentifyManager.class) {
                if (sIdentifyManager == null) {
                    try {
                        SmsIdentifyManagerImpl manager = new SmsIdentifyManagerImpl();
                        sIdentifyManager = manager;
                    } catch (Exception e) {
                        Log.e(TAG, ExceptionUtil.getStackTrace(e));
                    }
                }
            }
        }
        return sIdentifyManager;
    }

    public static void init(Context context) {
        try {
            // Returns without registering when spam checking is off; because registration follows
            // TxtIdentifyApi.init in the same try, an exception there also skips it.
            if (!SmsPlus.isSpamEnabled(context)) {
                return;
            }

            // 注册可疑短信库更新回调
            TxtIdentifyApi.init(context);
            CacheListenerRegistry.register(sUpdated);
        } catch (Exception e) {
            Log.e(TAG, ExceptionUtil.getStackTrace(e));
        }
    }
}
