package cn.com.drateria.autoidfy.recovery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import cn.com.drateria.FraudTestSupport;
import cn.com.drateria.autoidfy.FraudIdentiApi;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class RecoveryApiTest {

    /** Claiming a flagged SMS as normal is sent to the server; the SMS then counts as claimed (4). */
    @Test
    public void aClaimedSmsIsNoLongerFraud() throws Exception {
        StubServer server = StubServer.shared();
        Application app = RuntimeEnvironment.getApplication();
        FraudTestSupport.initEngine(app);
        String address = "13655556666", body = "中奖通知：请缴纳手续费后领奖", date = "1765000000000";
        assertEquals(2, FraudIdentiApi.fraudIdentiSync(app, 1, 3, address, body, 1, date));

        List<Boolean> results = new ArrayList<>();
        RecoveryApi.recoveryAsync(app, address, body, date, results::add);
        FraudTestSupport.drain();

        assertEquals(true, results.get(0));
        assertTrue(RecoveryApi.isRecoveryMessageExist(app, address, body));
        assertEquals(4, FraudIdentiApi.fraudIdentiSync(app, 1, 3, address, body, 1, date));
        assertEquals(body, server.stored("correction").get(server.stored("correction").size() - 1).get("content"));
    }
}
