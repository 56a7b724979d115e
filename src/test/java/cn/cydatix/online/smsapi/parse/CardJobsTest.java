package cn.cydatix.online.smsapi.parse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.util.Pair;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import stubserver.StubServer;

/** Cards from SMS, sender info, the popup rule and the regex sync, against the stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CardJobsTest {
    private Context context;

    @Before
    public void setUp() throws Exception {
        StubServer.shared();
        context = RuntimeEnvironment.getApplication();
    }

    @Test
    public void popupRuleFollowsThePortRegular() throws Exception {
        PortRegularManager manager = PortRegularManager.getInstance(context);
        Pair<Boolean, String> rule = manager.getRegularAndPopup(context);
        assertTrue(rule.first);
        assertTrue(manager.matchesRegular("95588", rule.second));
        assertFalse(manager.matchesRegular("13800138000", rule.second));
        int asked = StubServer.shared().received("/sdk/port_match_regular").size();
        assertEquals(rule.second, manager.getRegularAndPopup(context).second); // kept for an hour
        assertEquals(asked, StubServer.shared().received("/sdk/port_match_regular").size());
    }

    @Test
    public void regularDictionarySyncsFromTheServer() throws Exception {
        RegularDatabase db = RegularDatabase.getInstance(context);
        db.refresh(context);
        for (int i = 0; i < 100 && db.queryRegular("date").isEmpty(); i++) Thread.sleep(100);
        assertEquals("\\d{1,2}月\\d{1,2}日", db.queryRegular("date"));
    }
}
