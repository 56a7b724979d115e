package cn.com.drateria.autoidfy.urlidfy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import cn.com.drateria.base.store.RecordStore;

import java.util.Arrays;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class UrlIdentifyApiTest {

    /** Only real addresses count as links; the server's verdict decides, and a blocked one is recorded with its links. */
    @Test
    public void checksTheLinksOfAMessage() throws Exception {
        StubServer.shared();
        Application app = RuntimeEnvironment.getApplication();
        String blocked = "附件file.txt，版本2.10.300.1，退费请点 http://etc-refund.example/r 或 www.bank.com";
        assertEquals(Arrays.asList("http://etc-refund.exampl", "www.bank.com"), UrlIdentifyApi.fetchURL(blocked));
        assertTrue(UrlIdentifyApi.identifyURLSync(app, "查看账单 https://www.bank.com/bill", "95588"));
        assertFalse(UrlIdentifyApi.identifyURLSync(app, blocked, "10690001"));

        JSONArray records = RecordStore.getInstance().getRecords(app);
        assertEquals("http://etc-refund.exampl,www.bank.com", records.getJSONObject(records.length() - 1).getString("detail"));
    }
}
