package cn.cydatix.online.smsapi.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.net.URL;
import java.util.Scanner;

import cn.cydatix.online.smsapi.entity.UpdateApp;
import stubserver.StubServer;

/** The download popup: confirming hands the APK to DuService, which fetches and checks it. */
@RunWith(RobolectricTestRunner.class)
public class InstallPopupTest {
    private Application app;

    /** Before the app starts, so every address it reads names this sandbox's stand-in. */
    @BeforeClass
    public static void server() throws Exception {
        StubServer.shared();
    }

    @Before
    public void setUp() throws Exception {
        StubServer.shared().reset();
        app = RuntimeEnvironment.getApplication();
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // the popup's 9-entry corner radii need the real Path
    public void confirmDownloadsTheCheckedApk() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        String base = StubServer.shared().baseUrl();
        String reply = new Scanner(new URL(base + "/app/update_check?versionCode=0").openStream(), "UTF-8").useDelimiter("\\A").next();
        String md5 = new JSONObject(reply).getJSONObject("data").getString("md5");
        DownloadMessage message = new DownloadMessage("下载", null, base + "/app/download/melvera-1.1.apk", null, md5);
        Intent intent = new Intent(app, SmsInstallPopupActivity.class).putExtra("downloadMessage", message);
        SmsInstallPopupActivity popup = Robolectric.buildActivity(SmsInstallPopupActivity.class, intent).setup().get();
        popup.findViewById(4).performClick();
        assertTrue(popup.isFinishing());

        Intent download = SdkTestSupport.nextStartedService(DuService.class);
        UpdateApp updateApp = download.getParcelableExtra("updateApp");
        Robolectric.buildIntentService(DuService.class, download).create().get().onHandleIntent(download);
        assertEquals(1, StubServer.shared().stored("download").size());
        assertTrue(new File(updateApp.getPath(), "melvera-1.1.apk").isFile());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // the popup is built before it closes
    public void popupWithoutAnAppAddressCloses() {
        Intent intent = new Intent(app, SmsInstallPopupActivity.class).putExtra("downloadMessage", new DownloadMessage("下载", null, null, null, null));
        SmsInstallPopupActivity popup = Robolectric.buildActivity(SmsInstallPopupActivity.class, intent).setup().get();
        assertTrue(popup.isFinishing());
        // An intent without the message extra closes the popup too.
        intent = new Intent(app, SmsInstallPopupActivity.class);
        popup = Robolectric.buildActivity(SmsInstallPopupActivity.class, intent).setup().get();
        assertTrue(popup.isFinishing());
    }
}
