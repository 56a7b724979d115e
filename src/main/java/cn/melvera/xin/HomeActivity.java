package cn.melvera.xin;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.view.View;

import cn.cydatix.online.smsapi.entity.UpdateApp;
import cn.melvera.xin.adapter.TabPagerAdapter;
import cn.melvera.xin.calendar.CalendarObserver;
import cn.melvera.xin.log.DaService;
import cn.melvera.xin.update.UpdateCheckTask;
import cn.melvera.xin.update.UpdateDialogFragment;
import cn.melvera.xin.util.PermissionUtil;
import cn.melvera.xin.widget.CommonTitleBar;
import cn.melvera.xin.widget.ScrollControlViewPager;

import com.ogaclejapan.smarttablayout.SmartTabLayout;

import java.util.ArrayList;
import java.util.List;

public class HomeActivity extends StatusBarActivity implements ValueCallback, UpdateCheckTask.UpdateCallback {
    private ScrollControlViewPager viewPager;
    private SmartTabLayout         tabLayout;
    private ContentObserver        calendarObserver;
    private HandlerThread          calendarThread;
    private ClipFragment           todoFragment = new ClipFragment();
    private SmsManageFragment      smsFragment  = new SmsManageFragment();
    private CommonTitleBar         titleBar;

    private void initTabs() {
        titleBar = (CommonTitleBar) findViewById(R.id.titlebar);
        tabLayout = (SmartTabLayout) titleBar.getCenterCustomView().findViewById(R.id.tab_list);
        viewPager = (ScrollControlViewPager) findViewById(R.id.viewPager);
        final String[] titles = new String[] {getString(R.string.text_todo),getString(R.string.text_app_msg_manage)};
        final Fragment[] ss = new Fragment[] {todoFragment, smsFragment};
        final TabPagerAdapter topAdapter = new TabPagerAdapter(getSupportFragmentManager(), this, titles, ss);
        viewPager.setAdapter(topAdapter);
        tabLayout.setViewPager(viewPager);
        smsFragment.setScrollListener(viewPager);

        titleBar.getRightCustomView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(HomeActivity.this, SettingActivity.class);
                startActivity(intent);
            }
        });
    }

    private void requestPermissions() {
        final List<String> permissions = new ArrayList<>();

        if (!PermissionUtil.hasReadSmsPermission(this)) {
            permissions.add(Manifest.permission.READ_SMS);
        }
        if (!PermissionUtil.hasSendSmsPermission(this)) {
            permissions.add(Manifest.permission.SEND_SMS);
        }
        if (!PermissionUtil.hasCalendarPermission(this)) {
            permissions.add(Manifest.permission.READ_CALENDAR);
        }
        if (!PermissionUtil.hasPhoneStatePermission(this)) {
            permissions.add(Manifest.permission.READ_PHONE_STATE);
        }
        if (!PermissionUtil.hasCallPhonePermission(this)) {
            permissions.add(Manifest.permission.CALL_PHONE);
        }

        if (permissions.size() > 0) {
            String[] pers = new String[permissions.size()];
            for (int i = 0; i < permissions.size(); i++) {
                pers[i] = permissions.get(i);
            }
            PermissionUtil.requestPermissions(this, pers, 1);
        }
    }

    private void registerCalendarObserver() {
        try {
            if (calendarObserver != null) return;

            calendarThread = new HandlerThread("CalendarObserver");
            calendarThread.start();

            calendarObserver = new CalendarObserver(this, new Handler(calendarThread.getLooper()));
            final Uri uri = Uri.parse("content://com.android.calendar/events");
            getContentResolver().registerContentObserver(uri, false, calendarObserver);
        } catch (Exception e) {
        }
    }

    private void unregisterCalendarObserver() {
        try {
            if (calendarObserver != null) {
                getContentResolver().unregisterContentObserver(calendarObserver);
                calendarThread.quit();
            }
        } catch (Exception e) {
        }
    }

    @Override
    public void onValue(int value) {
        if (viewPager != null) {
            viewPager.setCurrentItem(value);
        }
    }

    @Override
    public void onUpdateChecked(boolean hasNewVersion, UpdateApp updateInfo) {
        if (!hasNewVersion || updateInfo == null) {
            return;
        }
        if (!updateInfo.hasUpdate()) {
            return;
        }
        if (updateInfo.isIgnoreVersion()) {
            final SharedPreferences sharepreference = PreferenceManager.getDefaultSharedPreferences(this);
            final String version = sharepreference.getString("cn.melvera.xin_pref_update_ignore",
                    "");
            if (version.equalsIgnoreCase(updateInfo.getVersion())) {
                return;
            }
        }

        final UpdateDialogFragment updateDailg = UpdateDialogFragment.companion.newInstance(updateInfo);
        updateDailg.show(getSupportFragmentManager(), "UpdateDialogFragment");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 100 && resultCode == Activity.RESULT_OK) {
            if (viewPager != null) {
                viewPager.setCurrentItem(1);
            }
        }

        if (resultCode == 101 && todoFragment != null && todoFragment.isAdded()) {
            todoFragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // recreate() restores the pager's fragments: use those instead of the new, never attached ones
        for (Fragment restored : getSupportFragmentManager().getFragments()) {
            if (restored instanceof ClipFragment) {
                todoFragment = (ClipFragment) restored;
            }
            if (restored instanceof SmsManageFragment) {
                smsFragment = (SmsManageFragment) restored;
            }
        }
        requestPermissions();
        setContentView(R.layout.home_page_layout);

        if (PermissionUtil.hasCalendarPermission(this)) {
            registerCalendarObserver();
        }
        if (PermissionUtil.hasReadSmsPermission(this)) {
            todoFragment.applyFilter((ValueCallback) this);
            initTabs();
        }

        final UpdateCheckTask updateCheckTask = new UpdateCheckTask(this);
        updateCheckTask.checkUpdate(this);

        Intent service = new Intent(this, DaService.class);
        service.putExtra("LaunchUpload", true);
        startService(service);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterCalendarObserver();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if (permissions != null && permissions.length > 0 && Manifest.permission.READ_SMS.equals(permissions[0])) {
            todoFragment.applyFilter((ValueCallback) this);
            initTabs();
        }

        boolean getCalendarPermission = false;
        for (int i = 0; i < permissions.length; i++) {
            if (requestCode == 1 && grantResults[i] == PackageManager.PERMISSION_GRANTED
                    && Manifest.permission.READ_CALENDAR.equals(permissions[i])) {
                getCalendarPermission = true;
            }
        }
        if (getCalendarPermission) {
            registerCalendarObserver();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
    }
}
