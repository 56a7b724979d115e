package cn.melvera.xin.log;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.Executors;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class DaServiceTest {

    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = StubServer.shared();
        server.reset();
    }

    /** Room refuses the main thread, so the database and the service's work run on a worker. */
    static <T> T off(Callable<T> work) throws Exception {
        return Executors.newSingleThreadExecutor().submit(work).get();
    }

    /** A logged event lands in the da table; DaService uploads it encrypted and deletes it. */
    @Test
    public void loggedEventIsUploadedAndDeleted() throws Exception {
        final Application app = RuntimeEnvironment.getApplication();
        DataAnalysis da = new DataAnalysis(10001);
        da.setInputText("打开首页");
        LogManager.Companion.log(app, da);
        final DataAnalysisDao dao = DaDatabase.getInstance(app).getDaDao();
        for (int i = 0; i < 100 && off(dao::count) == 0; i++) Thread.sleep(50);
        assertEquals(1, (int) off(dao::count));

        final DaService service = Robolectric.buildService(DaService.class).create().get();
        off(() -> {
            service.onHandleIntent(new Intent(app, DaService.class).putExtra("LaunchUpload", true));
            return null;
        });
        assertEquals(0, (int) off(dao::count));
        Map<String, Object> upload = server.stored("app_da").get(0);
        assertEquals("1", upload.get("isEncrypt"));
        assertTrue(!String.valueOf(upload.get("daRecord")).contains("打开首页"));
    }
}
