package cn.melvera.xin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.content.FileProvider;
import android.widget.SeekBar;
import android.widget.TextView;

import cn.cydatix.online.smsapi.SmsPlus4App;
import cn.melvera.xin.push.PushManager;
import cn.melvera.xin.update.DownloadAppService;
import cn.melvera.xin.update.UpdateDialogFragment;
import cn.melvera.xin.widget.ArrowPreference;

import com.warkiz.widget.IndicatorSeekBar;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.Map;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class SettingsScreensTest {

    @BeforeClass
    public static void server() throws Exception {
        StubServer.shared();
    }

    /** FileProvider keeps each authority's folders in a static map; this test's sandbox folders must not leak. */
    @After
    public void forgetFileProviderFolders() {
        ((Map<?, ?>) ReflectionHelpers.getStaticField(FileProvider.class, "sCache")).clear();
    }

    private static SettingActivity open(int item) {
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        settings.findViewById(item).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return settings;
    }

    private static Fragment shown(SettingActivity settings) {
        return settings.getSupportFragmentManager().findFragmentById(R.id.setting_container);
    }

    /** Moving the bar to the largest step and leaving the page saves that scale, with only settings open. */
    @Test
    public void fontSizeIsSavedOnLeaving() {
        SettingActivity settings = open(R.id.item_font_size);
        IndicatorSeekBar bar = settings.findViewById(R.id.indicator_seekbar);
        SeekBar.OnSeekBarChangeListener drag = shadowOf(bar).getOnSeekBarChangeListener();
        drag.onStartTrackingTouch(bar);
        bar.setProgress(95);
        drag.onStopTrackingTouch(bar);
        settings.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1.4f, MyApplication.getFontScale(), 0.001f);
    }

    /** The two switches turn the card notification and the push off and on again. */
    @Test
    public void notificationSwitchesFlipTheSettings() {
        SettingActivity settings = open(R.id.item_msg_notify);
        Application app = RuntimeEnvironment.getApplication();
        boolean card = SmsPlus4App.isCardEnabled(app);
        boolean push = PushManager.isPushEnabled(app);
        settings.findViewById(R.id.sms_notify).performClick();
        settings.findViewById(R.id.pushSwitch).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(!card, SmsPlus4App.isCardEnabled(app));
        assertEquals(!push, PushManager.isPushEnabled(app));
        assertEquals(!card, ((ArrowPreference) settings.findViewById(R.id.sms_notify)).getSwitchButton().isChecked());
    }

    /** About: the cache row refreshes and then shows the refresh time. */
    @Test
    public void aboutRefreshesTheCache() throws Exception {
        SettingActivity settings = open(R.id.item_about);
        assertTrue(shown(settings) instanceof AboutFragment);
        ArrowPreference cache = settings.findViewById(R.id.item_update_cache);
        cache.performClick();
        final TextView summary = cache.findViewById(R.id.summary);
        assertEquals("", summary.getText().toString());
        assertTrue(ScreenTestSupport.idleUntil(() -> summary.getText().length() > 0));
    }

    /** The update row asks the stand-in, shows the update dialog, and its button downloads the APK. */
    @Test
    public void updateCheckOpensTheDialogAndDownloads() throws Exception {
        final SettingActivity settings = open(R.id.item_about);
        settings.findViewById(R.id.item_update_version).performClick();
        assertTrue(ScreenTestSupport.idleUntil(() -> settings.getSupportFragmentManager()
                .findFragmentByTag("UpdateDialogFragment") != null));
        UpdateDialogFragment dialog = (UpdateDialogFragment) settings.getSupportFragmentManager()
                .findFragmentByTag("UpdateDialogFragment");
        assertEquals("发现新版本 1.1", ((TextView) dialog.getView().findViewById(R.id.tv_title)).getText().toString());
        dialog.getView().findViewById(R.id.btn_ok).performClick();
        Intent service;
        do {
            service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        } while (!DownloadAppService.class.getName().equals(service.getComponent().getClassName()));
        final DownloadAppService download = Robolectric.buildService(DownloadAppService.class, service).create().startCommand(0, 1).get();
        assertTrue(ScreenTestSupport.idleUntil(() -> shadowOf(download).isStoppedBySelf()));
        assertTrue(UpdateDialogFragment.getUpdateApp(dialog).getAppFile().length() > 0);
        assertFalse(StubServer.shared().stored("download").isEmpty());
    }
}
