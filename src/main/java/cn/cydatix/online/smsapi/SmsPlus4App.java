/*
 * Gives the host app switches for the command-message (card) feature and the suspicious-call
 * recognition feature, plus startup wiring for SMS monitoring. Each switch is kept in the default
 * SharedPreferences as a pair: an enabled flag that defaults to false and a should-enable flag
 * that defaults to true, and the enable and disable methods write both flags together. Enabling or
 * disabling also drives the related parts, SmsSafeApi, spam checking or the phone-state listener,
 * and queues a StatEvent through LogManager. init4App registers the SMS observer and receiver, or
 * starts a background service on older Android versions, and keeps the registered objects in
 * static fields.
 */
package cn.cydatix.online.smsapi;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.annotation.Keep;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;

import cn.cydatix.online.smsapi.app.MyPhoneListener;
import cn.cydatix.online.smsapi.app.PopupRule;
import cn.cydatix.online.smsapi.app.SmsBackgroundService;
import cn.cydatix.online.smsapi.app.SmsObserver;
import cn.cydatix.online.smsapi.app.SmsReceiver;
import cn.cydatix.online.util.ExceptionUtil;

/**
 * 类名称	： 　　SmsPlus4App<br>
 * 功能描述	： 　　应用端扩展接口<br>
 */
@Keep
public class SmsPlus4App extends SmsPlus {
    private final static String TAG = "SmsPlus4App";

    /**
     * The keys carry the package prefix so they do not clash with the host app's own keys in the
     * same default preferences file.
     */
    private static final String PREF_CARD_ENABLED = "cn.cydatix.online.smsapi.pref_card_enabled"; // 命令端开关
    private static final String PREF_SHOULD_ENABLE_CARD = "cn.cydatix.online.smsapi.pref_should_enable_card";
    private static final String PREF_FRAUD_TELEPHONE_ENABLED = "cn.cydatix.online.smsapi.pref_fraud_telephone_enabled"; // 可疑通话识别开关
    private static final String PREF_SHOULD_ENABLE_FRAUD_TELEPHONE = "cn.cydatix.online.smsapi.pref_should_enable_fraud_telephone";
    private static final String PREF_CALL_ACCESS_MOBILE_DOWNLOAD = "cn.cydatix.online.smsapi.pref_call_access_mobile_download"; // 是否允许非wifi环境下载可疑通话库
    /**
     * Read back by getPopupRuleSetting, which gives -1 when unset, and getPopupRuleSettingTime,
     * which gives 0 when unset.
     */
    private static final String PREF_POPUP_RULE_SETTING_VALUE = "cn.cydatix.online.smsapi.pref_popup_rule_setting_value"; // 弹窗规则
    private static final String PREF_POPUP_RULE_SETTING_TIME = "cn.cydatix.online.smsapi.pref_popup_rule_setting_time"; // 弹窗规则起效时间
    private static final String PREF_DEFAULT_CARD_ENABLED = "cn.cydatix.online.smsapi.pref_default_card_enabled";
    private static final String PREF_FULLSCREEN_ENABLED = "cn.cydatix.online.smsapi.pref_fullscreen_enabled"; // 全屏粉饰开关
    private static final String PREF_SHOULD_ENABLE_FULLSCREEN = "cn.cydatix.online.smsapi.pref_should_enable_fullscreen"; // 全屏粉饰开关是否需要开启

    /**
     * Kept in static fields so the registered instances stay referenced after init4App or
     * enableFraudTelephoneRecognition returns. Only the phone listener is unregistered, by
     * enableFraudTelephoneRecognition and disableFraudTelephoneRecognition.
     */
    private static ContentObserver sSmsObserver;
    private static SmsReceiver sSmsReceiver;
    private static MyPhoneListener sPhoneListener;

    /**
     * 功能简述　　#禁用命令短信功能<br>
     * 功能详述　　#禁用命令短信功能<br>
     *
     * @param context context
     */
    public static void disableCardMessage(Context context) {
        // Each put uses its own editor and apply(), which updates the in-memory values at once and
        // writes to disk asynchronously.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(PREF_CARD_ENABLED, false).apply();
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(PREF_SHOULD_ENABLE_CARD, false).apply();

        // Turning the card feature off also turns spam checking off through SmsPlus, the reverse
        // of enableSpam in enableCardMessage; a StatEvent of type 2 is then queued.
        disableSpam(context);

        LogManager.enqueue(context, new StatEvent(context, 2));
    }

    /**
     * 功能简述　　#禁用命令短信<br>
     * 功能详述　　#禁用命令短信功能<br>
     *
     * @param context   context
     * @param popUpRule 弹窗规则
     * @param popUpTime 弹窗规则起效时间
     */
    public static void disableCardMessage(Context context, int popUpRule, long popUpTime) {
        // The rule and time are stored before the disable work; a later enableCardMessage replaces
        // them with RULE_ALWAYS_PERMIT_POPUP and 0.
        setPopupRule(context, popUpRule);
        setPopupRuleTime(context, popUpTime);


        disableCardMessage(context);
    }

    /**
     * 功能简述　　#禁用可疑通话识别功能<br>
     * 功能详述　　#禁用可疑通话识别功能<br>
     *
     * @param context context
     */
    public static void disableFraudTelephoneRecognition(Context context) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(PREF_FRAUD_TELEPHONE_ENABLED, false).apply();

        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(PREF_SHOULD_ENABLE_FRAUD_TELEPHONE, false).apply();

        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // If the TelephonyManager is unavailable or no listener was registered, the flags are
        // still cleared and the event still queued; the reference is dropped only after
        // LISTEN_NONE detaches the listener.
        if (tm != null && sPhoneListener != null) {
            tm.listen(sPhoneListener, PhoneStateListener.LISTEN_NONE);
            sPhoneListener = null;
        }

        LogManager.enqueue(context, new StatEvent(context, 25));
    }

    /**
     * 功能简述　　#启用命令短信功能<br>
     * 功能详述　　#启用命令短信功能<br>
     *
     * @param context context
     */
    public static void enableCardMessage(Context context) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(PREF_CARD_ENABLED, true).apply();

        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(PREF_SHOULD_ENABLE_CARD, true).apply();
        // Enabling replaces any rule saved by disableCardMessage(Context, int, long) with
        // always-permit and time 0.
        setPopupRule(context, PopupRule.RULE_ALWAYS_PERMIT_POPUP);
        setPopupRuleTime(context, 0);

        enableSpam(context);

        // SmsSafeApi.init returns early unless SmsPlus.isSpamEnabled is true, so enableSpam has to
        // run before it.
        SmsSafeApi.init(context);

        LogManager.enqueue(context, new StatEvent(context, 1));
    }

    /**
     * 功能简述　　#启用可疑通话功能<br>
     * 功能详述　　#启用可疑通话功能<br>
     *
     * @param context                  上下文
     * @param shouldDownloadWhenMobile 是否允许非wifi环境下载可疑通话库
     */
    public static void enableFraudTelephoneRecognition(Context context, boolean shouldDownloadWhenMobile) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(PREF_FRAUD_TELEPHONE_ENABLED, true).apply();
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(PREF_SHOULD_ENABLE_FRAUD_TELEPHONE, true).apply();
        // The flags are written before the try block, so they read as enabled even if creating the
        // database or registering the listener throws.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(PREF_CALL_ACCESS_MOBILE_DOWNLOAD, shouldDownloadWhenMobile).apply();
        try {
            // 可疑库处理
            SmsSafeApi.getCallManager().createDatabase(context, shouldDownloadWhenMobile);
            // 监听通话状态
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE); // 获取系统服务
            if (tm != null) {
                // Each call unregisters any earlier listener, then creates and registers a new
                // one and overwrites the stored reference.
                if (sPhoneListener != null) {
                    tm.listen(sPhoneListener, PhoneStateListener.LISTEN_NONE);
                }
                sPhoneListener = new MyPhoneListener(context);
                tm.listen(sPhoneListener, PhoneStateListener.LISTEN_CALL_STATE);
            }
        } catch (Exception e) {
            Log.e(TAG, ExceptionUtil.getStackTrace(e));
        }

        LogManager.enqueue(context, new StatEvent(context, 24));
    }

    /**
     * 功能简述　　#弹出规则<br>
     * 功能详述　　#获取弹出规则，未设置时返回-1<br>
     *
     * @param context 上下文
     */
    public static int getPopupRuleSetting(Context context) {
        // -1 means no rule has been stored yet.
        return PreferenceManager.getDefaultSharedPreferences(context).getInt(PREF_POPUP_RULE_SETTING_VALUE, -1);
    }

    /**
     * 功能简述　　#弹出规则时间<br>
     * 功能详述　　#弹出规则时间<br>
     */
    public static long getPopupRuleSettingTime(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getLong(PREF_POPUP_RULE_SETTING_TIME, 0);
    }

    /**
     * 功能简述　　#初始化<br>
     * 功能详述　　#初始化<br>
     * 参数说明
     *
     * @param context 上下文
     */
    public static void init4App(Context context) {
        // 配置加载
        SmsPlus.init(context, false);

        // Below Android 8.0 the else branch starts SmsBackgroundService instead. A second call on
        // 8.0 and later registers another observer and receiver, and the static fields then hold
        // only the newest ones.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            try {
                // Android 8.0及以上监听系统短信数据库的改变来获取短信
                sSmsObserver = new SmsObserver(new Handler(Looper.getMainLooper()), context);
                context.getContentResolver().registerContentObserver(Uri.parse("content://mms-sms/"), true, sSmsObserver);

                sSmsReceiver = new SmsReceiver();
                IntentFilter filter = new IntentFilter();
                filter.addAction(SmsObserver.getActionSmsNew(context));
                filter.addAction(SmsObserver.getActionSmsRead(context));
                // The receiver takes only the two actions named by SmsObserver and only from
                // senders holding SmsObserver's broadcast permission; the null scheduler makes
                // onReceive run on the main thread.
                context.registerReceiver(sSmsReceiver, filter, SmsObserver.getBroadcastPermission(context), null);
            } catch (Exception e) {
                Log.e(TAG, ExceptionUtil.getStackTrace(e));
            }
        } else {
            Intent intent = new Intent(context, SmsBackgroundService.class);
            try {
                // A failure to start the service is logged and init4App still returns normally.
                context.startService(intent);
            } catch (Exception e) {
                Log.e("SmsPlus4App", ExceptionUtil.getStackTrace(e));
            }
        }
    }

    /**
     * 功能简述　　#命令短信功能是否开启<br>
     * 功能详述　　#命令短信功能是否开启<br>
     * 参数说明
     *
     * @param context 上下文
     */
    public static boolean isCardEnabled(Context context) {
        // Stays false until enableCardMessage or setCardEnable writes true.
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(PREF_CARD_ENABLED, false);
    }

    /**
     * 功能简述　　#可疑通话识别功能是否开启<br>
     * 功能详述　　#可疑通话识别功能是否开启<br>
     * 参数说明
     *
     * @param context 上下文
     */
    public static boolean isFraudTelephoneEnabled(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(PREF_FRAUD_TELEPHONE_ENABLED, false);
    }

    /**
     * 功能简述　　#检查是否允许非wifi下载可疑通话<br>
     * 功能详述　　#检查是否允许非wifi下载可疑通话<br>
     * 参数说明
     *
     * @param context 上下文
     */
    public static boolean isShouldCallAccessMobileDownload(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(PREF_CALL_ACCESS_MOBILE_DOWNLOAD, false);
    }

    /**
     * 功能简述　　#开关命令端<br>
     * 功能详述　　#开关命令端<br>
     * 参数说明
     *
     * @param context 上下文
     * @param enable  开关
     */
    public static void setCardEnable(Context context, boolean enable) {
        // Writes only the enabled flag: the should-enable flag, the popup rule and spam checking
        // are left as they are, and no StatEvent is queued.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(PREF_CARD_ENABLED, enable).apply();
    }

    /**
     * 功能简述　　#设置弹出规则<br>
     * 功能详述　　#设置弹出规则<br>
     * 参数说明
     *
     * @param context 上下文
     * @param rule    规则, {@link #getPopupRuleSetting(Context)}
     */
    public static void setPopupRule(Context context, int rule) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putInt(PREF_POPUP_RULE_SETTING_VALUE, rule).apply();
    }

    /**
     * 功能简述　　#设置弹出规则时间<br>
     * 功能详述　　#设置弹出规则时间<br>
     * 参数说明
     *
     * @param context 上下文
     * @param timeMs  时间
     */
    public static void setPopupRuleTime(Context context, long timeMs) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putLong(PREF_POPUP_RULE_SETTING_TIME, timeMs).apply();
    }

    // 是否允许开启命令短信功能
    public static boolean shouldEnableCard(Context context) {
        // Defaults to true, so before any enable or disable call the feature counts as allowed;
        // only disableCardMessage stores false.
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(PREF_SHOULD_ENABLE_CARD, true);
    }

    // 是否允许开启可疑通话识别功能
    public static boolean shouldEnableFraudTelephoneRecognition(Context context) {
        // Defaults to true; only disableFraudTelephoneRecognition stores false.
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(PREF_SHOULD_ENABLE_FRAUD_TELEPHONE, true);
    }
}
