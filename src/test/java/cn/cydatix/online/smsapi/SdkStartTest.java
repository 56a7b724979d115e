package cn.cydatix.online.smsapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.database.Cursor;

import cn.cydatix.online.smsapi.core.DaDatabaseHelper;
import cn.cydatix.online.smsapi.core.Priority;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import stubserver.StubServer;

/** The SDK start joins the foundation: stats stored, caches refreshed by priority. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class) // MyApplication joins the build with issue 11
public class SdkStartTest {

    @Test
    public void startStoresStatsAndRefreshesCaches() throws Exception {
        StubServer stub = StubServer.shared();
        Application app = RuntimeEnvironment.getApplication();
        int before = events(app, 0, 0).size(); // the SDK's singletons outlive a test
        SmsPlus.init(app);
        assertEquals(Collections.singletonList("100"), events(app, before, 1)); // LogManager.enqueue(StatEvent 100)

        // refreshCache calls every provider, the high-priority ones first; one that fails stops no other.
        final List<String> calls = new ArrayList<>();
        DatabaseProvider normal = recorder(Priority.DEFAULT, "default", calls);
        DatabaseProvider high = recorder(Priority.HIGH, "high", calls);
        CacheListenerRegistry.register(normal);
        CacheListenerRegistry.register(high);
        stub.reset();
        CacheListenerRegistry.refreshCache(app);
        assertEquals(Arrays.asList("high", "default"), calls);
        assertFalse(stub.received("/sdk/hotpatch").isEmpty()); // HotPatch
        assertTrue(CacheListenerRegistry.getCacheEndTime(app) > 0);
    }

    private static DatabaseProvider recorder(final Priority priority, final String name, final List<String> calls) {
        return new DatabaseProvider() {
            @Override
            public Priority getPriority() {
                return priority;
            }

            @Override
            public void refresh(Context context) {
                calls.add(name);
                if (priority == Priority.HIGH) {
                    throw new IllegalStateException("refresh failed");
                }
            }
        };
    }

    /** The event types stored from index from on, once count of them are there (LogManager writes on its own thread). */
    private static List<String> events(Context context, int from, int count) throws InterruptedException {
        List<String> types = new ArrayList<>();
        for (int i = 0; i < 200 && types.size() < from + count; i++) {
            Thread.sleep(i == 0 ? 0 : 50);
            types.clear();
            Cursor c = DaDatabaseHelper.getInstance(context).getReadableDatabase().query("da", new String[]{"event_type"},
                    null, null, null, null, "rowid");
            while (c.moveToNext()) {
                types.add(c.getString(0));
            }
            c.close();
        }
        return types.subList(Math.min(from, types.size()), types.size());
    }
}
