package cn.com.drateria.humanidfy.report;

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

import org.json.JSONObject;

/**
 * Marks a message as fraud: reports it to the server and records it locally (op type 5).
 */
public class ReportApi {

    private static final String REPORT_URL = ConfigConstants.SERVER_BASE + "/safeapp/api/report";

    public interface ReportCallback {
        void callback(boolean success);
    }

    public static boolean isReportMessageExist(Context context, String date, String content) {
        return SmsDatabase.getInstance(context).existsWithOpType5(date, content);
    }

    /**
     * The request runs on the worker; the callback runs on the UI thread.
     */
    public static void reportSingleSync(final Context context, final String content, final String address, String remark,
                                        final String date, final int threadId, final ReportCallback callback) {
        final Map<String, String> params = HttpHelper.newDefaultParamsMap(context);
        params.put("content", SmsCodec.encode(content));
        params.put("port", address);
        params.put("date", date);
        if (remark != null) {
            params.put("remark", remark);
        }
        final String url = PreferenceManager.getDefaultSharedPreferences(context)
                .getString("cn.cydatix.online.smsapi.url_report_rubbish_sms", REPORT_URL);
        ThreadUtil.runOnWorkThread(new Runnable() {
            @Override
            public void run() {
                boolean success = false;
                try {
                    success = 200 == new JSONObject(new String(HttpUtil.post(url, params, context), "UTF-8")).optInt("Returncode");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (success) {
                    SmsDatabase database = SmsDatabase.getInstance(context);
                    if (database.findByUniqueId(date, content).getContent() != null) {
                        database.updateOpTypeByUniqueId(content, date, 5);
                    } else {
                        Message message = new Message(0, threadId, content, address, 1, 1, date);
                        message.setmSafeType(5);
                        message.setmOpType(5);
                        database.saveMessage(message);
                    }
                }
                final boolean result = success;
                ThreadUtil.runOnUIThread(new Runnable() {
                    @Override
                    public void run() {
                        callback.callback(result);
                    }
                });
            }
        });
    }
}
