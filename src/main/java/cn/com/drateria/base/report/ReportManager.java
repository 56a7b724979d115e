package cn.com.drateria.base.report;

import android.content.Context;

import cn.com.drateria.base.TimerObserver;
import cn.com.drateria.base.store.RecordStore;
import cn.com.drateria.base.utils.HttpHelper;
import cn.com.drateria.base.utils.HttpUtil;
import cn.com.drateria.base.utils.ThreadUtil;
import cn.cydatix.online.util.ConfigConstants;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Keeps the keyword hits and uploads all kept records when the timer fires.
 */
public class ReportManager implements TimerObserver.Observer {

    private static final String UPLOAD_URL = ConfigConstants.SERVER_BASE + "/safeapp/api/reportUpload";

    private static ReportManager instance;

    public static synchronized ReportManager getInstance() {
        if (instance == null) {
            instance = new ReportManager();
        }
        return instance;
    }

    public void report(Context context, int type, int kind, String ruleId, String extra1, String port, String extra2, String extra3,
                       String extra4, long time, String sdkVersion, String digest) {
        RecordStore.getInstance().saveRecord(context, type, kind, ruleId, port, time, digest);
    }

    /**
     * Runs on the main thread, so the upload goes to the worker; uploaded records are removed on
     * Returncode 200.
     */
    @Override
    public void onTimer(final Context context) {
        ThreadUtil.runOnWorkThread(new Runnable() {
            @Override
            public void run() {
                JSONArray records = RecordStore.getInstance().getRecords(context);
                if (records.length() == 0) {
                    return;
                }
                Map<String, String> params = HttpHelper.newDefaultParamsMap(context);
                params.put("records", records.toString());
                try {
                    if (200 == new JSONObject(new String(HttpUtil.post(UPLOAD_URL, params, context), "UTF-8")).optInt("Returncode")) {
                        RecordStore.getInstance().clear(context, records.length());
                    }
                } catch (Exception e) {
                    // kept for the next run
                }
            }
        });
    }
}
