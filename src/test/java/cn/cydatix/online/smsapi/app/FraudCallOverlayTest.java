package cn.cydatix.online.smsapi.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.WindowManager;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.List;

import cn.cydatix.online.smsapi.SmsPlus4App;
import cn.cydatix.online.smsapi.SmsSafeApi;
import cn.cydatix.online.smsapi.entity.CheckResult;
import stubserver.StubServer;

/**
 * The suspicious-call library comes from the stand-in: a ringing call from a number marked as fraud
 * there shows the caller window, answering removes it, and an unlisted number shows none.
 */
@RunWith(RobolectricTestRunner.class)
public class FraudCallOverlayTest {
    private static final String CALLER = "17012345678"; // in stubs/server/data/call_marks.json

    /** Before the app starts, so every address it reads names this sandbox's stand-in. */
    @BeforeClass
    public static void server() throws Exception {
        StubServer.shared();
    }

    @Test
    public void ringingFraudNumberShowsTheCallerWindow() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        SmsPlus4App.enableFraudTelephoneRecognition(app, true); // Robolectric's network is mobile
        CheckResult downloaded = new CheckResult(CALLER);
        for (int i = 0; i < 100 && downloaded.getSmsType() == -1; i++) { // the library downloads on a thread
            Thread.sleep(50);
            SmsSafeApi.getCallManager().queryCheckResult(app, true, downloaded);
        }

        Intent ringing = ring(app, CALLER);
        ServiceController<PopupWindowService> service = Robolectric.buildService(PopupWindowService.class, ringing).create().startCommand(0, 1);
        SdkTestSupport.settle();
        ShadowWindowManagerImpl windows = Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE));
        List<View> views = windows.getViews();
        assertEquals(1, views.size());
        assertNotNull(SdkTestSupport.findText(views.get(0), CALLER));
        assertNotNull(SdkTestSupport.findText(views.get(0), "疑似诈骗"));
        assertNotNull(SdkTestSupport.findText(views.get(0), "已有12位用户标记"));

        service.withIntent(new Intent(ringing).putExtra("phone_state", TelephonyManager.CALL_STATE_OFFHOOK)).startCommand(0, 2);
        assertTrue(windows.getViews().isEmpty());

        Robolectric.buildService(PopupWindowService.class, ring(app, "13700001111")).create().startCommand(0, 3);
        SdkTestSupport.settle();
        assertTrue(windows.getViews().isEmpty());
    }

    /** When a ringing fraud call ends, the listener's IDLE (Android gives no number then) removes the window and stops the service. */
    @Test
    public void endedFraudCallRemovesTheWindowAndStopsTheService() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        SmsPlus4App.enableFraudTelephoneRecognition(app, true);
        CheckResult downloaded = new CheckResult(CALLER);
        for (int i = 0; i < 100 && downloaded.getSmsType() == -1; i++) { // the library downloads on a thread
            Thread.sleep(50);
            SmsSafeApi.getCallManager().queryCheckResult(app, true, downloaded);
        }
        ServiceController<PopupWindowService> service = Robolectric.buildService(PopupWindowService.class, ring(app, CALLER)).create().startCommand(0, 1);
        SdkTestSupport.settle();
        ShadowWindowManagerImpl windows = Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE));
        assertEquals(1, windows.getViews().size());

        TelephonyManager telephony = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_IDLE, "");
        Intent ended = SdkTestSupport.nextStartedService(PopupWindowService.class);
        assertNotNull("the end of the call never reached the service", ended);
        service.withIntent(ended).startCommand(0, 2);
        assertTrue(windows.getViews().isEmpty());
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
    }

    /** The service intent the app's call-state listener sends for a ringing call. */
    private static Intent ring(Application app, String number) {
        TelephonyManager telephony = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_RINGING, number);
        return SdkTestSupport.nextStartedService(PopupWindowService.class);
    }
}
