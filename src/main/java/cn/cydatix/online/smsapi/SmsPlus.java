/*
 * Keeps SMS feature switches in the default SharedPreferences and records changes as StatEvents
 * queued through LogManager. init schedules the DaService and CacheService alarms when they are
 * off, has RegularDatabase bring itself up to date, and stores whether the caller is a terminal.
 * The spam toggles write both the current flag and a separate should-enable flag, and these two
 * have different defaults when unset.
 */
package cn.cydatix.online.smsapi;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.StrictMode;
import android.preference.PreferenceManager;
import android.support.annotation.Keep;

import cn.cydatix.online.smsapi.core.CacheService;
import cn.cydatix.online.smsapi.core.DaService;
import cn.cydatix.online.smsapi.parse.RegularDatabase;

/**
 * 短信能力管理
 */
@Keep
public class SmsPlus {
  private static final String TAG = "SmsPlus";
  private static final String PREF_SPAM_ENABLED = "cn.cydatix.online.smsapi.pref_spam_enabled";
  private static final String PREF_INTERNET_ENABLED = "cn.cydatix.online.smsapi.pref_internet_enabled";
  private static final String PREF_ANA_ENABLED = "cn.cydatix.online.smsapi.pref_ana_enabled";
  private static final String PREF_SHOULD_ENABLE_SPAM =
      "cn.cydatix.online.smsapi.pref_should_enable_spam";
  private static final String PREF_SHOULD_ENABLE_INTERNET =
      "cn.cydatix.online.smsapi.pref_should_enable_internet";
  private static final String PREF_SHOULD_ENABLE_ANA =
      "cn.cydatix.online.smsapi.pref_should_enable_ana";
  private static final String PREF_IS_TERMINAL =
      "cn.cydatix.online.smsapi.pref_is_terminal";

  /**
   * 关闭垃圾短信开关
   */
  public static void disableSpam(Context context) {
    // Both the enabled flag and the should-enable flag go to false before the event is queued;
    // enableSpam mirrors this with true.
    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
    prefs.edit().putBoolean(PREF_SPAM_ENABLED, false).apply();
    prefs = PreferenceManager.getDefaultSharedPreferences(context);
    prefs.edit().putBoolean(PREF_SHOULD_ENABLE_SPAM, false).apply();
    StatEvent disableSpamEvent = new StatEvent(context, 6);
    LogManager.enqueue(context, disableSpamEvent);
  }

  /**
   * 开启垃圾短信开关
   */
  public static void enableSpam(Context context) {
    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
    prefs.edit().putBoolean(PREF_SPAM_ENABLED, true).apply();
    prefs = PreferenceManager.getDefaultSharedPreferences(context);
    prefs.edit().putBoolean(PREF_SHOULD_ENABLE_SPAM, true).apply();
    StatEvent enableSpamEvent = new StatEvent(context, 5);
    LogManager.enqueue(context, enableSpamEvent);
  }

  /**
   * 判断垃圾短信开关是否开启
   */
  public static boolean isSpamEnabled(Context context) {
    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
    // Defaults to false when never set, while shouldEnableSpam defaults to true. So on a fresh
    // install this reports spam off while shouldEnableSpam reports true.
    return prefs.getBoolean(PREF_SPAM_ENABLED, false);
  }

  /**
   * 初始化
   */
  public static void init(Context context) {
    // The public entry always marks the caller as a terminal; only code in this package or a
    // subclass can pass false.
    init(context, true);
  }

  protected static void init(Context context, boolean isTerminal) {
    // Turn off StrictMode
    if (Build.VERSION.SDK_INT >= 24) {
      // A builder with nothing set yields an empty VmPolicy, which replaces whatever VM policy was
      // active, on API 24 and above.
      StrictMode.setVmPolicy(
          new StrictMode.VmPolicy.Builder().build());
    }
    // Each alarm is set only when it is not already on, so repeated init calls do not reschedule
    // it.
    boolean alarmOn = DaService.isServiceAlarmOn(context);
    if (!alarmOn) {
      DaService.setServiceAlarm(context, true);
    }
    boolean cacheAlarmOn = CacheService.isServiceAlarmOn(context);
    if (!cacheAlarmOn) {
      CacheService.setServiceAlarm(context, true);
    }
    RegularDatabase.getInstance(context).ensureUpdated();
    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
    // Stored so that isTerminal can report it later, and it also selects which event code is
    // queued below.
    prefs.edit().putBoolean(PREF_IS_TERMINAL, isTerminal).apply();
    StatEvent initEvent;
    if (isTerminal) {
      initEvent = new StatEvent(context, 100);
    } else {
      initEvent = new StatEvent(context, 0);
    }
    LogManager.enqueue(context, initEvent);
  }

  public static boolean shouldEnableSpam(Context context) {
    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
    return prefs.getBoolean(PREF_SHOULD_ENABLE_SPAM, true);
  }

  public static boolean isTerminal(Context context) {
    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
    // Defaults to true when init has never stored a value, matching what init(Context) would
    // store.
    return prefs.getBoolean(PREF_IS_TERMINAL, true);
  }
}
