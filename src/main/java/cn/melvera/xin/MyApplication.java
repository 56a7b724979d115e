/*
 * Sets up the app process. On start it initialises the SMS platform and background schedules,
 * stores first-launch and version markers, and schedules a push. It tracks every created activity
 * so it can apply a stored font scale, and recreates them when that scale changes. Process-wide
 * foreground and background events log usage time. When no HomeActivity exists, these events also
 * switch a new-SMS receiver on in the background and off in the foreground; that receiver hands
 * messages from non-mobile senders to NewArriveSmsHandleService.
 */
package cn.melvera.xin;

import android.app.Activity;
import android.app.Application;
import android.arch.lifecycle.Lifecycle;
import android.arch.lifecycle.LifecycleObserver;
import android.arch.lifecycle.OnLifecycleEvent;
import android.arch.lifecycle.ProcessLifecycleOwner;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;

import cn.cydatix.online.smsapi.SmsPlus4App;
import cn.cydatix.online.smsapi.app.SmsObserver;
import cn.cydatix.online.smsapi.app.SmsPopHelper;
import cn.melvera.xin.log.DaService;
import cn.melvera.xin.log.DataAnalysis;
import cn.melvera.xin.log.LogManager;
import cn.melvera.xin.push.PromoPushScheduler;
import cn.melvera.xin.service.CacheService;
import cn.melvera.xin.service.NewArriveSmsHandleService;
import cn.melvera.xin.sms.SmsNotificationProxy;
import cn.melvera.xin.sms.SmsPopupFilter;
import cn.melvera.xin.util.SmsUtils;
import cn.melvera.xin.util.StackTraceUtil;
import cn.melvera.xin.util.StatusBarUtil;
import cn.melvera.xin.util.TextMatcher;

import java.util.ArrayList;
import java.util.List;

public class MyApplication extends Application implements Application.ActivityLifecycleCallbacks, LifecycleObserver {
    /**
     * Set in onCreate. Before then, getFontScale falls back to 1.0 and setFontScale does nothing.
     */
    private static MyApplication instance;

    /**
     * Holds activities from onActivityCreated until onActivityDestroyed; the list is created
     * lazily when the first activity is created.
     */
    private List<Activity> activities;
    private SharedPreferences preferences;
    /**
     * The scale last applied. It is loaded from preferences in registerCallbacks, and setFontScale
     * compares against it to skip a redundant write.
     */
    private float fontScale;
    private NewSmsReceiver newSmsReceiver;

    private long foregroundStartTime;
    private long backgroundStartTime;

    /**
     * 获取字体缩放比例
     */
    public static float getFontScale(){
        if (null != instance) {
            return instance.preferences.getFloat("font_size_pref", 1.0f);
        }
        return 1.0f;
    }

    /**
     * 设置字体缩放比例，需要重启打开过页面
     */
    public static void setFontScale(float fontScale){
        // Nothing happens before the first activity is created. The scale is saved only when it
        // changed, but the tracked activities are updated and recreated either way.
        if (null != instance && null != instance.activities) {
            if (fontScale != instance.fontScale) {
                instance.fontScale = fontScale;
                instance.preferences.edit().putFloat("font_size_pref", fontScale).apply();
            }
            //recreate()会修改activities，遍历其副本
            List<Activity> activities =  new ArrayList<>(instance.activities);
            for (Activity activity :  activities) {
                //设置页面不需要调整
                if(activity instanceof SettingActivity) {
                    continue;
                }
                Resources res = activity.getResources();
                if (null != res) {
                    Configuration config = res.getConfiguration();
                    config.fontScale = fontScale;
                    res.updateConfiguration(config, res.getDisplayMetrics());
                    activity.recreate();
                }
            }
        }
    }

    private void markFirstColdBoot(SharedPreferences preferences){
        //首次打开记录写入prefence
        boolean contained = preferences.contains("pref_first_cold_boot");
        if (!contained) {
            preferences.edit().putBoolean("pref_first_cold_boot", true).apply();
        }
    }

    /**
     * Card messages are turned on only when the SMS platform reports that they should be.
     */
    private void initSmsPlatform(){
        SmsPlus4App.init4App(this);
        if (SmsPlus4App.shouldEnableCard(this)) {
            SmsPlus4App.enableCardMessage(this);
        }
        //设置卡片弹窗过滤器和通知代理
        SmsPopHelper.getInstance().setPopupFilter(new SmsPopupFilter());
        SmsPopHelper.getInstance().setNotificationProxy(new SmsNotificationProxy());
    }

    /**
     * 记录上次启动版本
     */
    private void savePreviousVersion(SharedPreferences preferences){
        // Writes only when the key is absent, so an existing stored version is never overwritten
        // here.
        boolean contains = preferences.contains("pref_app_previous_version");
        if (!contains) {
            String name = StatusBarUtil.getVersionName(this);
            preferences.edit().putString("pref_app_previous_version", name).apply();
        }
    }

    /**
     * Each schedule is set only when it is not already active, so repeated process starts leave an
     * existing schedule alone.
     */
    private void initServices(){
        //开启后台任务计划
        if (false == DaService.Companion.isServiceAlarmOn(this)) {
            DaService.Companion.setServiceAlarm(this, true);
        }
        //开启本地信息缓存服务
        if (false == CacheService.isScheduled(this)) {
            CacheService.setUpdateSchedule(this, true);
        }
    }

    private void registerCallbacks(){
        // The scale must be read before the callbacks are registered, so the first created
        // activity already gets it. This relies on instance and preferences having been set
        // earlier in onCreate.
        fontScale = getFontScale();
        registerActivityLifecycleCallbacks(this);
    }

    private void initPush(){
        PromoPushScheduler.scheduleMonthEndPush(this);
    }

    private void registerSmsReceiver(){
        // Returns early when already registered, so repeated background events keep a single
        // receiver.
        if (null != newSmsReceiver) return;
        newSmsReceiver = new NewSmsReceiver();
        IntentFilter filter = new IntentFilter(SmsObserver.getActionSmsNew(instance));
        instance.registerReceiver(newSmsReceiver, filter, SmsObserver.getBroadcastPermission(instance), null);
    }

    private void unregisterSmsReceiver(){
        // Clearing the field lets a later background event register the receiver again.
        if (null != newSmsReceiver) {
            instance.unregisterReceiver(newSmsReceiver);
            newSmsReceiver = null;
        }
    }

    /**
     * 系统中是否有主界面Activity存在
     */
    private boolean hasHomeActivity(){
        if (null != activities && activities.size() > 0) {
            for (Activity activity : activities) {
                if (activity instanceof HomeActivity) {
                    return true;
                }
            }
        }
        return false;
    }

    /*-------------------------------------------------------*/
    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        if (null == activities) {
            activities = new ArrayList<>();
        }
        // The scale is applied before the activity is added. It is applied only when it differs,
        // saving a configuration update for activities already at that scale.
        Resources res = activity.getResources();
        if (null != res) {
            Configuration config = res.getConfiguration();
            if (config.fontScale != fontScale) {
                config.fontScale = fontScale;
                res.updateConfiguration(config, res.getDisplayMetrics());
            }
        }
        activities.add(activity);
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        if (null != activities) {
            activities.remove(activity);
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {

    }

    @Override
    public void onActivityResumed(Activity activity) {

    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

    }

    @Override
    public void onActivityStarted(Activity activity) {

    }

    @Override
    public void onActivityStopped(Activity activity) {

    }

    /**
     * Runs when the app as a whole goes to the background. It logs event 10002, then event 10003
     * with the whole seconds spent in the foreground; 125,400 ms between the two timestamps gives
     * 125.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    public final void onAppBackground() {
        //主界面不存在时注册新短信观察者
        if (false == hasHomeActivity()) {
            registerSmsReceiver();
        }
        backgroundStartTime = System.currentTimeMillis();
        LogManager.Companion.log(this, new DataAnalysis(10002));
        DataAnalysis data = new DataAnalysis(10003);
        data.setAppUseTime((backgroundStartTime - foregroundStartTime) / 1000);
        LogManager.Companion.log(this, data);
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    public final void onAppForeground() {
        //主界面不存在时注销新短信观察者
        if (false == hasHomeActivity()) {
            unregisterSmsReceiver();
        }
        // Starts the foreground timer that onAppBackground reads, and logs event 10001.
        foregroundStartTime = System.currentTimeMillis();
        LogManager.Companion.log(this, new DataAnalysis(10001));
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The instance is assigned first because getFontScale and the receiver registration go
        // through it.
        this.instance = this;

        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        initSmsPlatform();
        initServices();

        // Process lifecycle events drive onAppForeground and onAppBackground, independently of the
        // per-activity callbacks registered next.
        ProcessLifecycleOwner.get().getLifecycle().addObserver(this);
        registerCallbacks();
        //首次打开记录写入prefence
        markFirstColdBoot(preferences);
        //记录上次启动版本
        savePreviousVersion(preferences);
        initPush();
    }

    /**
     * 新短信观察者
     */
    private class NewSmsReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only broadcasts whose type extra is 1 are handled; any other or missing type returns
            // at once.
            if (null != intent) {
                int category = intent.getIntExtra("type", -1);
                if (category != 1) {
                    return;
                }
                String action = intent.getAction();
                try {
                    if (SmsObserver.getActionSmsNew(context).equals(action)) {
                        int id = intent.getIntExtra("id", -1);
                        int thread = intent.getIntExtra("threadId", -1);
                        String address = intent.getStringExtra("address");
                        String body = intent.getStringExtra("body");
                        int read = intent.getIntExtra("read", 1);
                        int type = intent.getIntExtra("type", 1);
                        String date = intent.getStringExtra("date");
                        SmsUtils.SmsMessage message = new SmsUtils.SmsMessage(
                                id, thread, body, null, address, type, read, date);
                        // The checks use the whitespace-stripped address, but the forwarded
                        // message keeps the original one. Forwarding also requires an id above -1
                        // and a non-empty stripped address.
                        String newAddress = TextMatcher.stripWhitespace(address);
                        //非手机号码发送的短信交由后台服务处理
                        if (id > -1 && !TextUtils.isEmpty(newAddress) && false == TextMatcher.isMobileNumber(newAddress)) {
                            //启动后台服务处理新短信
                            Intent analysisService = new Intent(context, NewArriveSmsHandleService.class);
                            Bundle args = new Bundle();
                            args.putParcelable("new_sms", message);
                            analysisService.putExtras(args);
                            // From Android O on, the service is started as a foreground service.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                context.startForegroundService(analysisService);
                            } else {
                                context.startService(analysisService);
                            }
                        }
                    }
                } catch (Exception e) {
                    // Any failure is logged with its stack trace, and that broadcast is dropped.
                    Log.e("NewArriveSmsReceiver", StackTraceUtil.getStackTraceString(e));
                }
            }
        }
    }
}
