package cn.com.drateria.humanidfy;

import android.content.Context;
import android.preference.PreferenceManager;

import cn.com.drateria.base.database.SmsDatabase;
import cn.com.drateria.base.entity.Message;
import cn.com.drateria.base.utils.HttpHelper;
import cn.com.drateria.base.utils.HttpUtil;
import cn.com.drateria.base.utils.SmsCodec;
import cn.com.drateria.base.utils.ThreadUtil;
import cn.cydatix.online.util.ConfigConstants;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Expert human check of a message: submit, then ask for the result of one or several checks. Each
 * request runs on the worker and answers on the UI thread; the local fraud database keeps the
 * submitted message and, once known, its result.
 */
public class SmsHumanCheckApi {

    private static final String CHECK_URL = ConfigConstants.SERVER_BASE + "/safeapp/api/humanCheck";
    private static final String RESULT_URL = ConfigConstants.SERVER_BASE + "/safeapp/api/humanCheckResult";
    private static final String BATCH_URL = ConfigConstants.SERVER_BASE + "/safeapp/api/humanCheckBatch";

    public static void humanCheckSingleAsync(Context context, String portNo, String smsContent, ResultCallback callback) {
        Message message = new Message();
        message.setAddress(portNo);
        message.setContent(smsContent);
        Map<String, String> params = HttpHelper.newDefaultParamsMap(context);
        params.put("port", portNo);
        params.put("content", SmsCodec.encode(smsContent));
        request(context, url(context, "url_check_sms_human", CHECK_URL), params, message, callback);
    }

    public static void getHumanCheckResultAsync(Context context, String checkid, ResultCallback callback) {
        Map<String, String> params = HttpHelper.newDefaultParamsMap(context);
        params.put("checkid", checkid);
        request(context, url(context, "url_human_check_result", RESULT_URL), params, null, callback);
    }

    /**
     * @param checkids check ids joined with "|"
     */
    public static void checkBatckResultAsync(Context context, String checkids, ResultCallback callback) {
        Map<String, String> params = HttpHelper.newDefaultParamsMap(context);
        params.put("checkids", checkids);
        request(context, BATCH_URL, params, null, callback);
    }

    /**
     * The address the server sent for this job (ApiUrlUpdater), else the library's own.
     */
    private static String url(Context context, String key, String defaultUrl) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString("cn.cydatix.online.smsapi." + key, defaultUrl);
    }

    private static void request(final Context context, final String url, final Map<String, String> params, final Message submitted,
                                final ResultCallback callback) {
        ThreadUtil.runOnWorkThread(new Runnable() {
            @Override
            public void run() {
                String body = null;
                try {
                    body = new String(HttpUtil.post(url, params, context), "UTF-8");
                    JSONObject json = new JSONObject(body);
                    if (200 == json.optInt("Returncode")) {
                        save(SmsDatabase.getInstance(context), json, submitted, params.get("checkid"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                final String result = body;
                ThreadUtil.runOnUIThread(new Runnable() {
                    @Override
                    public void run() {
                        callback.loadResult(result != null, result);
                    }
                });
            }
        });
    }

    /**
     * A submit stores the message as pending; a result (Type >= 0) is written to its row.
     */
    private static void save(SmsDatabase database, JSONObject json, Message submitted, String checkid) {
        if (submitted != null) {
            database.saveHumanCheckMessage(submitted, json.optString("checkid"));
            return;
        }
        JSONArray results = json.optJSONArray("CheckResult");
        if (results == null) {
            results = new JSONArray().put(json);
        }
        for (int i = 0; i < results.length(); i++) {
            JSONObject result = results.optJSONObject(i);
            if (result.optInt("Type", -1) >= 0) {
                database.updateSafeTypeAndAdvise(result.optString("Checkid", checkid), result.optInt("Type"), result.optString("Tips"));
            }
        }
    }
}
