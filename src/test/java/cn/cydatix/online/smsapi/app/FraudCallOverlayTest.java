package cn.cydatix.online.smsapi.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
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
import stubserver.StubServer;

/** A ringing call from a number marked as fraud shows the caller window; answering removes it. */
@RunWith(RobolectricTestRunner.class)
public class FraudCallOverlayTest {
    private static final String CALLER = "17012345678";

    /** Before the app starts, so every address it reads names this sandbox's stand-in. */
    @BeforeClass
    public static void server() throws Exception {
        StubServer.shared();
    }

    @Test
    public void ringingFraudNumberShowsTheCallerWindow() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        SmsPlus4App.enableFraudTelephoneRecognition(app, true);
        ContentValues mark = new ContentValues(); // a row of the number-mark database
        mark.put("phone", CALLER);
        mark.put("attribution", "北京");
        mark.put("carrier", 1);
        mark.put("sms_type", 2);
        mark.put("mark_type", 1);
        mark.put("tag_count", 12);
        SQLiteDatabase db = app.openOrCreateDatabase("cn_cydatix_online_smsapi_call.db", Context.MODE_PRIVATE, null);
        db.insert("mark", null, mark);

        TelephonyManager telephony = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_RINGING, CALLER);
        Intent ringing = SdkTestSupport.nextStartedService(PopupWindowService.class);
        ServiceController<PopupWindowService> service = Robolectric.buildService(PopupWindowService.class, ringing).create().startCommand(0, 1);
        SdkTestSupport.settle();

        ShadowWindowManagerImpl windows = Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE));
        List<View> views = windows.getViews();
        assertEquals(1, views.size());
        assertNotNull(SdkTestSupport.findText(views.get(0), CALLER));
        assertNotNull(SdkTestSupport.findText(views.get(0), "疑似诈骗"));

        service.withIntent(new Intent(ringing).putExtra("phone_state", TelephonyManager.CALL_STATE_OFFHOOK)).startCommand(0, 2);
        assertTrue(windows.getViews().isEmpty());
    }
}
