package cn.com.drateria.humanidfy;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import cn.com.drateria.FraudTestSupport;
import cn.com.drateria.base.database.SmsDatabase;
import cn.com.drateria.base.entity.Message;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class SmsHumanCheckApiTest {

    private final List<String> replies = new ArrayList<>();

    private final ResultCallback callback = new ResultCallback() {
        @Override
        public void loadResult(boolean success, Object result) {
            replies.add(success ? (String) result : null);
        }
    };

    /** A submitted SMS gets a check id; its result (single and batch) comes back and is kept locally. */
    @Test
    public void submitsAnSmsAndReadsItsResult() throws Exception {
        StubServer.shared();
        Application app = RuntimeEnvironment.getApplication();
        String body = "您的账户已冻结，请转入安全账户";
        SmsHumanCheckApi.humanCheckSingleAsync(app, "95533", body, callback);
        FraudTestSupport.drain();
        String checkid = new JSONObject(replies.get(0)).getString("checkid");

        SmsHumanCheckApi.getHumanCheckResultAsync(app, checkid, callback);
        SmsHumanCheckApi.checkBatckResultAsync(app, checkid + "|nosuchid", callback);
        FraudTestSupport.drain();

        JSONObject single = new JSONObject(replies.get(1));
        assertEquals(1, single.getInt("Type"));
        assertEquals(single.getString("Tips"), new JSONObject(replies.get(2)).getJSONArray("CheckResult").getJSONObject(0).getString("Tips"));
        Message message = new Message();
        message.setContent(body);
        assertEquals(1, SmsDatabase.getInstance(app).querySafeType(message));
    }
}
