package cn.melvera.xin.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cn.melvera.xin.model.SceneLoader;
import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class CacheServiceTest {

    /** updateCache stores the reminder scenes from the server and the time of the refresh. */
    @Test
    public void updateCacheRefreshesScenesAndTime() throws Exception {
        StubServer server = StubServer.shared();
        server.reset();
        Application app = RuntimeEnvironment.getApplication();
        long before = System.currentTimeMillis();
        CacheService.updateCache(app);
        assertTrue(PreferenceManager.getDefaultSharedPreferences(app)
                .getLong("cn.melvera.xin.service.CacheService.UPDATE_CACHE_TIME", -1) >= before);
        assertEquals(7, SceneLoader.getScenes(app).size());
        assertEquals(1, server.received("/app/scenes").size());
    }
}
