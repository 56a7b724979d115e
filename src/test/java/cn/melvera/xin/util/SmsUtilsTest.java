package cn.melvera.xin.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.provider.Telephony;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import cn.melvera.xin.model.ScheduleSceneManagerTest;

@RunWith(RobolectricTestRunner.class)
public class SmsUtilsTest {

    /** A refused delete with no default SMS app set asks to become the default rather than crashing. */
    @Test
    public void refusedDeleteAsksToBecomeDefaultSmsApp() {
        Robolectric.setupContentProvider(ScheduleSceneManagerTest.SmsProvider.class, "sms"); // deletes nothing
        Activity activity = Robolectric.buildActivity(Activity.class).create().get();
        assertFalse(SmsUtils.deleteMessage(activity, 11));
        assertEquals(Telephony.Sms.Intents.ACTION_CHANGE_DEFAULT, shadowOf(activity).getNextStartedActivity().getAction());
    }
}
