/*
 * Static getters for OS, hardware and SIM identifiers. Each try-wrapped getter turns a null value,
 * or a thrown exception such as one from a missing phone permission, into an empty string.
 * getAndroidId and getPhoneNumber have no such guard and may return null.
 */
package cn.melvera.xin.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.telephony.SubscriptionInfo;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;

import java.util.List;

/**
 * The annotation only silences the lint check; the telephony calls still need the runtime
 * permission, and their failures land in the catch blocks.
 */
@SuppressLint("MissingPermission")
public class DeviceInfo {

  public static String getOsVersion() {
    String os = null;
    try {
      os = android.os.Build.VERSION.RELEASE;
    } catch (Exception ignored) {
    }
    return os == null ? "" : os;
  }

  public static String getImsi(Context context) {
    String imsi = null;
    try {
      imsi = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE))
          .getSubscriberId();
    } catch (Exception ignored) {
    }
    return imsi == null ? "" : imsi;
  }

  public static String getModel() {
    String model = null;
    try {
      model = Build.MODEL;
    } catch (Exception ignored) {
    }
    return model == null ? "" : model;
  }

  public static String getIccid(Context context) {
    String iccid = null;
    try {
      iccid = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE))
          .getSimSerialNumber();

      // If the TelephonyManager serial is null or lacks both accepted prefixes, API 22 and up
      // search the active subscriptions. The first ICCID with an accepted prefix wins, so a
      // matching second SIM replaces a non-matching first one. With no match, the original value
      // is kept.
      if ((iccid == null || !iccid.matches("^(898600|898602).*"))
          && Build.VERSION.SDK_INT >= 22) {

        // 多卡时从订阅信息中查找匹配的卡
        List<SubscriptionInfo> list =
            SubscriptionManager.from(context).getActiveSubscriptionInfoList();
        if (list != null && list.size() > 0) {
          for (SubscriptionInfo si : list) {
            String subIccid = si.getIccId();
            if (subIccid != null && subIccid.matches("^(898600|898602).*")) {
              iccid = subIccid;
              break;
            }
          }
        }
      }
    } catch (Exception ignored) {
    }
    return iccid == null ? "" : iccid;
  }

  public static String getManufacturer() {
    String manufacturer = null;
    try {
      manufacturer = Build.MANUFACTURER;
    } catch (Exception ignored) {
    }
    return manufacturer == null ? "" : manufacturer;
  }

  public static String getImei(Context context) {
    String imei = null;
    try {
      imei = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE))
          .getDeviceId();
    } catch (Exception ignored) {
    }
    return imei == null ? "" : imei;
  }

  public static String getAndroidId(Context context) {
    return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
  }

  public static String getPhoneNumber(Context context) {
    // Reads a value stored in default shared preferences under the SMS library's key; it is null
    // when never set.
    return PreferenceManager.getDefaultSharedPreferences(context)
        .getString("cn.cydatix.online.smsapi.pref_sim_phone_number", null);
  }
}
