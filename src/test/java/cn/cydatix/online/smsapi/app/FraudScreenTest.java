package cn.cydatix.online.smsapi.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.View.MeasureSpec;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cn.com.drateria.FraudTestSupport;
import cn.com.drateria.autoidfy.recovery.RecoveryApi;
import cn.cydatix.online.smsapi.SmsPlus4App;
import cn.cydatix.online.smsapi.cache.FraudManager;
import cn.melvera.xin.ScreenTestSupport;
import stubserver.StubServer;

/** The spam list: fraud SMS found by the scan, shown as cards with their report and restore menus. */
@RunWith(RobolectricTestRunner.class)
public class FraudScreenTest {
    private static final String FRAUD = "您已中奖，请先交手续费500元领取大奖";
    private static final String OTHER = "恭喜您领奖，需缴纳保证金3000元";

    /** The list row of the card showing this SMS. */
    private static View row(RecyclerView list, String body) {
        // Tall enough for every row, also those of fraud SMS other tests left behind.
        list.measure(MeasureSpec.makeMeasureSpec(1080, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(100000, MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 100000);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (SdkTestSupport.findText(list.getChildAt(i), body) != null) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("not listed: " + body);
    }

    /** Before the app starts, so every address it reads names this sandbox's stand-in. */
    @BeforeClass
    public static void server() throws Exception {
        StubServer.shared();
    }

    @Before
    public void setUp() throws Exception {
        StubServer.shared().reset();
        ScreenTestSupport.setUpSmsProvider();
    }

    @Test
    public void listsFraudSmsWithReportAndRestoreMenus() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_SMS);
        SmsPlus4App.enableCardMessage(app);
        FraudTestSupport.initEngine(app);
        ScreenTestSupport.addSms(app, 8, "13700004444", OTHER, System.currentTimeMillis() - 120000);
        ScreenTestSupport.addSms(app, 9, "13912345678", FRAUD, System.currentTimeMillis() - 60000);
        FraudManager.getInstance().refreshItems(app);
        FraudTestSupport.drain();
        SdkTestSupport.settle();

        FraudActivity activity = Robolectric.buildActivity(FraudActivity.class).setup().get();
        SdkTestSupport.settle();
        RecyclerView list = ScreenTestSupport.find(activity.getWindow().getDecorView(), RecyclerView.class);
        SdkTestSupport.findText(row(list, OTHER), "标记为诈骗短信").performClick();
        SdkTestSupport.settle();
        assertEquals(OTHER, StubServer.shared().stored("report").get(0).get("content"));
        SdkTestSupport.findText(row(list, FRAUD), "这是正常短信").performClick();
        SdkTestSupport.settle();
        assertTrue(RecoveryApi.isRecoveryMessageExist(app, "13912345678", FRAUD));
    }
}
