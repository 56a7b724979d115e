package cn.cydatix.online.smsapi.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import cn.com.drateria.FraudTestSupport;
import cn.com.drateria.autoidfy.recovery.RecoveryApi;
import cn.cydatix.online.smsapi.SmsPlus4App;
import cn.cydatix.online.smsapi.cache.FraudManager;
import stubserver.StubServer;

/** The spam list: fraud SMS found by the scan, shown as cards with their report and restore menus. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FraudScreenTest {
    private static final String FRAUD = "您已中奖，请先交手续费500元领取大奖";

    @Before
    public void setUp() throws Exception {
        StubServer.shared().reset();
        SdkTestSupport.setUpSmsProvider();
    }

    @Test
    public void listsFraudSmsWithReportAndRestoreMenus() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_SMS);
        SmsPlus4App.enableCardMessage(app);
        FraudTestSupport.initEngine(app);
        SdkTestSupport.addSms(app, 8, "13700004444", "恭喜您领奖，需缴纳保证金3000元", System.currentTimeMillis() - 120000, 1);
        SdkTestSupport.addSms(app, 9, "13912345678", FRAUD, System.currentTimeMillis() - 60000, 1);
        FraudManager.getInstance().refreshItems(app);
        FraudTestSupport.drain();
        SdkTestSupport.settle();

        FraudActivity activity = Robolectric.buildActivity(FraudActivity.class).setup().get();
        SdkTestSupport.settle();
        View root = activity.getWindow().getDecorView();
        assertEquals(2, SdkTestSupport.find(root, RecyclerView.class).getAdapter().getItemCount());
        SdkTestSupport.findText(root, "标记为诈骗短信").performClick();
        SdkTestSupport.settle();
        assertEquals(1, StubServer.shared().stored("report").size());
        SdkTestSupport.findText(root, "这是正常短信").performClick(); // the reported card keeps only its tips link
        SdkTestSupport.settle();
        assertTrue(RecoveryApi.isRecoveryMessageExist(app, "13912345678", FRAUD));
    }
}
