package cn.cydatix.online.smsapi.core;

import android.app.AlarmManager;
import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.preference.PreferenceManager;
import android.util.Log;

import cn.cydatix.online.util.ConfigConstants;
import cn.cydatix.online.util.ExceptionUtil;
import cn.cydatix.online.util.HttpUtil2;
import cn.cydatix.online.util.NotificationHelper;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Hourly upload of the stats records kept by {@link DaDatabaseHelper}, oldest first; a batch is
 * deleted once the server answers returnCode 200.
 */
public class DaService extends IntentService {

    public DaService() {
        super("DaService");
    }

    public static void setServiceAlarm(Context context, boolean isOn) {
        ServiceAlarm.set(context, DaService.class, isOn, AlarmManager.INTERVAL_HOUR);
    }

    public static boolean isServiceAlarmOn(Context context) {
        return ServiceAlarm.isOn(context, DaService.class);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            startForeground(-100003, NotificationHelper.buildChannelNotification(this));
        }
    }

    private String getUploadUrl() {
        String url = PreferenceManager.getDefaultSharedPreferences(this).getString("cn.cydatix.online.smsapi.url_up_da_file", null);
        return url == null ? new String(ConfigConstants.UP_DA_FILE_URL) : url;
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (!NetStateChecker.isNetAllowed(this, "DaService")) {
            return;
        }
        DaDatabaseHelper db = DaDatabaseHelper.getInstance(this);
        int limit = 300;
        for (int done = 0, total = db.count(); done < total; done += limit) {
            try {
                String records = db.queryRecords(limit);
                if (records == null) {
                    return;
                }
                Map<String, String> params = new HashMap<>();
                params.put("daRecord", records);
                JSONObject result = new JSONObject(new String(HttpUtil2.post(getUploadUrl(), params, this)));
                if (200 != result.getInt("returnCode")) {
                    return;
                }
                db.deleteBefore(new JSONObject(records).getLong("lastTime"));
            } catch (Exception e) {
                Log.e("DaService", ExceptionUtil.getStackTrace(e));
                return;
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            stopForeground(true);
        }
    }
}
