package cn.cydatix.online.smsapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.database.Cursor;

import cn.cydatix.online.smsapi.core.DaDatabaseHelper;
import cn.cydatix.online.smsapi.core.Priority;
import cn.cydatix.online.smsapi.entity.SmsCardData;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.StubServer;

/** The SDK start joins the foundation: stats stored, templates filled, caches refreshed by priority. */
@RunWith(RobolectricTestRunner.class)
public class SdkStartTest {

    @BeforeClass
    public static void startStandIn() throws Exception {
        StubServer.shared();
    }

    @Test
    public void startStoresStatsFillsTemplatesAndRefreshesCaches() throws Exception {
        StubServer stub = StubServer.shared();
        Application app = RuntimeEnvironment.getApplication();
        // MyApplication started the SDK already; the SDK's singletons (and their rows) outlive a test.
        int starts = count(app, "0", 0);
        int parses = count(app, "101", 0);
        SmsPlus4App.init4App(app);
        assertTrue(count(app, "0", starts + 1) > starts); // LogManager.enqueue(StatEvent 0)

        // StringUtil fills the stand-in's templates in CardParseEngine; a Regex_ key takes the reg_ asset.
        SmsCardData bill = TerminalApi.getCardDataManager(app).getCardData(app, "95588",
                "【工商银行】您尾号1234的卡于1月15日10:20支出58.00元，余额1,024.50元。", 1705285200000L, "2", true);
        assertEquals(Arrays.asList("1234", "1月15日10:20", "58.00", "1,024.50"), new ArrayList<>(bill.getKeyValueMap().values()));
        SmsCardData parcel = TerminalApi.getCardDataManager(app).getCardData(app, "95311",
                "【中通快递】您的包裹已放入幸福小区3号门驿站，凭5-2-3012取件。", 1705288800000L, "2", true);
        assertEquals("5-2-3012", parcel.getKeyValueMap().get("txt_取件码"));

        // refreshCache calls every provider, the high-priority ones first; one that fails stops no other.
        final List<String> calls = new ArrayList<>();
        DatabaseProvider normal = recorder(Priority.DEFAULT, "default", calls);
        DatabaseProvider high = recorder(Priority.HIGH, "high", calls);
        CacheListenerRegistry.register(normal);
        CacheListenerRegistry.register(high);
        int patchChecks = stub.received("/sdk/hotpatch").size();
        CacheListenerRegistry.refreshCache(app);
        assertEquals(Arrays.asList("high", "default"), calls);
        assertTrue(stub.received("/sdk/hotpatch").size() > patchChecks); // HotPatch
        // The card cache parsed both cards again (event 101 each time).
        assertTrue(count(app, "101", parses + 4) >= parses + 4);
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

    /** The number of stored events of a type, once it reaches atLeast (LogManager writes on its own thread). */
    private static int count(Context context, String type, int atLeast) throws InterruptedException {
        int n = 0;
        for (int i = 0; i < 200; i++) {
            Cursor c = DaDatabaseHelper.getInstance(context).getReadableDatabase().rawQuery(
                    "SELECT COUNT(*) FROM da WHERE event_type = ?", new String[]{type});
            c.moveToFirst();
            n = c.getInt(0);
            c.close();
            if (n >= atLeast) {
                break;
            }
            Thread.sleep(50);
        }
        return n;
    }
}
