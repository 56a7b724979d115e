package cn.melvera.xin.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import cn.melvera.xin.database.SmsDatabase;
import cn.melvera.xin.util.PortPreferences;
import cn.melvera.xin.util.SmsUtils;

@RunWith(RobolectricTestRunner.class)
public class NewArriveSmsHandleServiceTest {

    private void arrive(int id, String address, String body) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NewArriveSmsHandleService.class)
                .putExtra("new_sms", new SmsUtils.SmsMessage(id, 40 + id, body, null, address, 1, 0, "1760000000000"));
        Robolectric.buildIntentService(NewArriveSmsHandleService.class, intent).create().get().onHandleIntent(intent);
    }

    /** A verification code from a service number is kept under 100007; a bank's sender is learned. */
    @Test
    public void serviceSmsIsStoredUnderItsCategory() {
        Application app = RuntimeEnvironment.getApplication();
        arrive(7, "1069012345", "【某服务】您的验证码为 246810，5分钟内有效。");
        arrive(8, "95599", "【农行】您尾号1234的信用卡本期账单已出。");
        List<SmsUtils.SmsThread> codes = SmsDatabase.getInstance(app).getByCategory(100007);
        assertEquals(1, codes.size());
        assertEquals("1069012345", codes.get(0).getAddress());
        assertTrue(PortPreferences.getStoredValues(app, "pref_finance_insurance").contains("95599"));
    }
}
