package cn.com.drateria.humanidfy.report;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import cn.com.drateria.FraudTestSupport;
import cn.com.drateria.autoidfy.FraudIdentiApi;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class ReportApiTest {

    /** Marking an SMS as fraud reports it to the server and lists it as a reported fraud SMS. */
    @Test
    public void aReportedSmsIsSentAndKept() throws Exception {
        StubServer server = StubServer.shared();
        Application app = RuntimeEnvironment.getApplication();
        String body = "您的快递丢失，加QQ理赔", date = "1765100000000";
        List<Boolean> results = new ArrayList<>();
        ReportApi.reportSingleSync(app, body, "17012345678", null, date, 9, results::add);
        FraudTestSupport.drain();

        assertEquals(true, results.get(0));
        assertTrue(ReportApi.isReportMessageExist(app, date, body));
        assertTrue(FraudIdentiApi.isFraudMessageExist(app, body, date));
        Map<String, Object> sent = server.stored("report").get(server.stored("report").size() - 1);
        assertEquals(body + "|17012345678|" + date, sent.get("content") + "|" + sent.get("port") + "|" + sent.get("date"));
    }
}
