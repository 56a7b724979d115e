package cn.cydatix.online.smsapi.core;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;

import cn.cydatix.online.util.ConfigConstants;
import cn.cydatix.online.util.DeviceInfo;
import cn.cydatix.online.util.ExceptionUtil;
import cn.cydatix.online.util.HttpUtil2;
import cn.cydatix.online.util.NetworkUtil;

import org.json.JSONObject;

/**
 * Looks up the device's phone number in the background and stores it in default preferences.
 */
public class PhoneNumberFetcher extends HandlerThread {
    
    private Context context;
    private volatile Handler handler;
    
    public PhoneNumberFetcher(Context context) {
        super("PhnFetcher");
        this.context = context;
    }
    
    /**
     * Returns "" until a fetch has succeeded for the current SIM.
     */
    public static String getStoredPhone(Context context) { // 获取保存的本机号码（在调用HTTP接口之后此值被保存）
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        return sp.getString(getPhoneKey(context), "");
    }
    
    public static String getStoredPp(Context context) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        return sp.getString(getPpKey(context), "");
    }
    
    /**
     * The key includes the ICCID, so a stored number belongs to one SIM and a swapped SIM starts
     * empty.
     */
    private static String getPhoneKey(Context context) {
        return "PHN_FETCHER" + DeviceInfo.getIccid(context);
    }
    
    /**
     * This is a two-step lookup. The first reply must have Returncode "0" and carries the gpn URL.
     * That second reply must have resultcode "0" before phone and pp are saved. Any other code
     * leaves the stored values unchanged.
     */
    private void fetchPhone() { // 获取本机号码
        try {
            byte[] data = HttpUtil2.getBytes(getFetchUrl() + "p=" + DeviceInfo.getIccid(context));
            String jsonStr = new String(data);
            JSONObject json = new JSONObject(jsonStr);
            String gpnStr = json.getString("Returncode");
            if (!"0".equals(gpnStr)) {
                return;
            }
            
            byte[] gpnData = HttpUtil2.getBytes(json.optString("gpn"));
            String gpnJsonStr = new String(gpnData);
            JSONObject gpnJson = new JSONObject(gpnJsonStr);
            String gpnJsonCode = gpnJson.optString("resultcode");
            if (!"0".equals(gpnJsonCode)) {
                return;
            }
            PreferenceManager
                .getDefaultSharedPreferences(context)
                .edit()
                .putString(getPhoneKey(context), gpnJson.optString("phone"))
                .apply();
            PreferenceManager
                .getDefaultSharedPreferences(context)
                .edit()
                .putString(getPpKey(context), gpnJson.optString("pp"))
                .apply();
        } catch (Exception e) {
            Log.e("PhnFetcher", ExceptionUtil.getStackTrace(e));
        }
    }
    
    private static String getPpKey(Context context) {
        return "PHN_FETCHER" + DeviceInfo.getIccid(context) + "pp";
    }
    
    private String getFetchUrl() {
        return new String(ConfigConstants.PHONE_FETCH_URL);
    }

    /**
     * Runs on the caller's thread and may block until the worker's handler exists.
     */
    public void requestFetch() { // 开始获取本机号码，已有保存值或处于Wi-Fi时结束线程
        String iccid = DeviceInfo.getIccid(context);
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        String savedPhone = sp.getString(getPhoneKey(context), null);
        if (TextUtils.isEmpty(savedPhone) == false) {
            stopFetch();
            return;
        }
        if (NetworkUtil.isWifiConnected(context) == true) {
            stopFetch();
            return;
        }
        if (isAlive() == false) {
            start();
            // getLooper returns once the looper exists. That is before onLooperPrepared assigns
            // handler, so the poll below is still needed.
            getLooper();
        }
        while (handler == null) {
            try {
                sleep(200);
            } catch (InterruptedException e) {
            }
        }
        // Message 1 is the only code the worker handles, and it triggers fetchPhone.
        handler.obtainMessage(1).sendToTarget();
        Log.d("PhnFetcher", "start fetch");
    }
    
    public void stopFetch() {  // 停止获取本机号码
        if (handler != null) {
            handler.removeMessages(1);
        }
        quit();
        Log.d("PhnFetcher", "clear thread");
    }

    @Override
    protected void onLooperPrepared() {
        super.onLooperPrepared();
        handler = new Handler() {

            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                case 1:
                    fetchPhone();
                    break;
                default:
                    break;
                }
            }
            
        };
    }
}
