package cn.com.drateria.autoidfy.txtidfy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.app.Application;

import cn.com.drateria.FraudTestSupport;

import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class TxtIdentifyApiTest {

    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = StubServer.shared();
    }

    /** The rules downloaded from the server score fraud 2, illegal 6, spam 1 and clean 0, also after another init. */
    @Test
    public void scoresMessagesWithTheDownloadedRulesAlsoAfterASecondInit() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        for (int round = 0; round < 2; round++) {
            FraudTestSupport.initEngine(app);
            assertEquals(2, TxtIdentifyApi.matchKeyWord("13800138000", "恭喜您中奖了，请先缴纳手续费后领取"));
            assertEquals(6, TxtIdentifyApi.matchKeyWord("10690000", "您的验证码为１２３４５６，请勿泄露给他人"));
            assertEquals(1, TxtIdentifyApi.matchKeyWord("95555", "无抵押贷款，当天秒批"));
            assertEquals(0, TxtIdentifyApi.matchKeyWord("13800138000", "今晚七点一起吃饭吧"));
        }
        List<Map<String, String>> downloads = server.receivedParams("/safeapp/api/authenKwdDownload");
        // The app's own start made the full download ("-1"); a later init asks only for what changed.
        assertEquals("-1", downloads.get(0).get("LastDate"));
        assertNotEquals("-1", downloads.get(downloads.size() - 1).get("LastDate"));
    }
}
