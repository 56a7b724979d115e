package cn.melvera.xin;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HeadlessSmsSendServiceTest {

    /** The system's quick reply goes out as an SMS to the address it names. */
    @Test
    public void quickReplySendsTheText() {
        ScreenTestSupport.setUpSms();
        Intent reply = new Intent(TelephonyManager.ACTION_RESPOND_VIA_MESSAGE, Uri.parse("smsto:13800138000"))
                .putExtra(Intent.EXTRA_TEXT, "在开会，稍后回电");
        Robolectric.buildIntentService(HeadlessSmsSendService.class, reply).create().handleIntent();
        SmsManager manager = SmsManager.getDefault();
        assertEquals("13800138000", shadowOf(manager).getLastSentMultipartTextMessageParams().getDestinationAddress());
        assertEquals("在开会，稍后回电", shadowOf(manager).getLastSentMultipartTextMessageParams().getParts().get(0));
    }
}
