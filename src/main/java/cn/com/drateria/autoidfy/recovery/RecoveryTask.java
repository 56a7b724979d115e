/*
 * Reports a user's claim that a message is not fraud to a remote service and, when the reply's
 * Returncode is 200, sets op type 4 on matching stored messages. submitCorrection works on the
 * calling thread and returns the outcome. run calls submitCorrection and, if a callback was given,
 * passes the outcome to ThreadUtil.runOnUIThread.
 */
package cn.com.drateria.autoidfy.recovery;

import android.content.Context;

import cn.com.drateria.base.database.SmsDatabase;
import cn.com.drateria.base.utils.HttpHelper;
import cn.com.drateria.base.utils.HttpUtil;
import cn.com.drateria.base.utils.SmsCodec;
import cn.com.drateria.base.utils.ThreadUtil;

import java.util.Map;

import org.json.JSONObject;

class RecoveryTask implements Runnable {

    private final String serverUrl = "https://203.0.113.10:21111/safeapp/api/sms_currect";

    private String address;
    private String body;
    private String date;
    private RecoveryApi.RecoveryCallback callback;
    private Context context;

    public RecoveryTask(Context context, String address, String body, String date) {
        this.context = context;
        this.address = address;
        this.body = body;
        this.date = date;
    }

    public RecoveryTask(Context context, String address, String body, String date, RecoveryApi.RecoveryCallback callback) {
        this.context = context;
        this.address = address;
        this.body = body;
        this.date = date;
        this.callback = callback;
    }


    /**
     * @return 是否提交成功
     */
    public boolean submitCorrection() {
        Map<String, String> map = HttpHelper.newDefaultParamsMap(context);
        // The body is sent through SmsCodec.encode, while the address goes unchanged under "port".
        map.put("content", SmsCodec.encode(body));
        map.put("port", address);
        boolean b = false;
        try {
            byte[] result = HttpUtil.post(serverUrl, map, context);
            String content = new String(result);
            JSONObject jObj = new JSONObject(content);

            // optInt gives 0 when Returncode is missing or not numeric, which counts as failure.
            int code = jObj.optInt("Returncode");

            if (200 == code) {

                // 更新数据库
                SmsDatabase.getInstance(context).updateOpTypeByContent(body, address, 4);
                b = true;
            }

        } catch (Exception e) {
            // Any failure, including network or JSON parsing errors, returns false and leaves the
            // database unchanged.
            e.printStackTrace();
        }
        return b;
    }

    public void run() {
        final boolean isSuccess = submitCorrection();
        // The four-argument constructor leaves callback null, so run then only submits.
        if (null != callback) {
            ThreadUtil.runOnUIThread(new Runnable() {
                @Override
                public void run() {
                    callback.callback(isSuccess);
                }
            });
        }
    }

}
