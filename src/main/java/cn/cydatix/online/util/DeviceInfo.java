/*
 * Static readers of build, telephony and stored phone-number facts. Most getters catch every error
 * and return an empty string instead of null; getAndroidId, getProvinceCode and getPhoneNumber can
 * return null.
 */
package cn.cydatix.online.util;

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
 * The telephony calls throw SecurityException when the phone-state permission is missing; each is
 * caught and an empty string comes back.
 */
@SuppressLint("MissingPermission")
public class DeviceInfo {

    public static String getOsVersion() {
        String result = null;
        try {
            result = Build.VERSION.RELEASE;
        } catch (Exception ignore) {
        }
        return result == null ? "" : result;
    }

    public static String getModel() {
        String result = null;
        try {
            result = Build.MODEL;
        } catch (Exception ignore) {
        }
        return result == null ? "" : result;
    }

    public static String getManufacturer() {
        String result = null;
        try {
            result = Build.MANUFACTURER;
        } catch (Exception ignore) {
        }
        return result == null ? "" : result;
    }

    public static String getImei(Context context) {
        String result = null;
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            result = tm.getDeviceId();
        } catch (Exception ignore) {
        }
        return result == null ? "" : result;
    }

    public static String getAndroidId(Context context) {
        // Not wrapped in try/catch, unlike the other getters, and the result can be null.
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public static String getImsi(Context context) {
        String result = null;
        try {
            TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            result = manager.getSubscriberId();
        } catch (Exception ignore) {
        }
        return result == null ? "" : result;
    }

    /**
     * Takes the 9th and 10th characters, e.g. 460001234567890 gives "45"; null when shorter than
     * 10. Province.getAreaCodeFromImsi reads the same two characters but demands exactly 20
     * characters.
     */
    public static String getProvinceCode(String imsi) {
        if (imsi != null && imsi.length() >= 10) {
            return imsi.substring(8, 10);
        } else {
            return null;
        }
    }

    /**
     * @param context 上下文
     * @return 返回保存的手机号码，null表示未获取到。
     */
    public static String getPhoneNumber(Context context) {
        // Reads only the number saved by savePhoneNumber; nothing here reads it from the SIM.
        return PreferenceManager.getDefaultSharedPreferences(context).getString("cn.cydatix.online.smsapi.pref_sim_phone_number", null);
    }

    /**
     * 保存手机号码到SharedPreferences。
     */
    public static void savePhoneNumber(Context context, String phoneNumber) {
        // commit writes synchronously; passing null removes the entry, so getPhoneNumber then
        // returns null.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("cn.cydatix.online.smsapi.pref_sim_phone_number", phoneNumber).commit();
    }

    /**
     * 获取当前设备的ICCID
     *
     * @param context 上下文
     * @return ICCID
     */
    public static String getIccid(Context context) {
        String result = null;
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String iccid = tm.getSimSerialNumber();
            result = iccid;
            // The telephony ICCID is kept unless it is null or lacks both prefixes; then, on API
            // 22 and up, the first active subscription whose ICCID has one of them is used. If
            // none does, the telephony value is returned as is, or "" if it was null.
            if (iccid == null || !iccid.matches("^(898600|898602).*")) {
                if (Build.VERSION.SDK_INT >= 22) {//5.1
                    SubscriptionManager sm = SubscriptionManager.from(context);
                    List<SubscriptionInfo> infoList = sm.getActiveSubscriptionInfoList();
                    if (infoList != null && infoList.size() > 0) {
                        for (SubscriptionInfo info : infoList) {
                            iccid = info.getIccId();
                            if (iccid != null && iccid.matches("^(898600|898602).*")) {
                                result = iccid;
                                break;
                            }
                        }
                    }
                }
            }
        } catch (Exception ignore) {
        }
        return result == null ? "" : result;
    }
}
