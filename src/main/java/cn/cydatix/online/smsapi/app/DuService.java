package cn.cydatix.online.smsapi.app;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

import cn.cydatix.online.smsapi.entity.UpdateApp;
import cn.cydatix.online.util.HttpUtil2;

/**
 * Downloads the APK of an UpdateApp to its file, checks it and opens the installer. A file already
 * there and valid is installed without downloading again.
 */
public class DuService extends IntentService {
    private static final String EXTRA_UPDATE_APP = "updateApp";

    public DuService() {
        super("DuService");
    }

    static void startDownload(Context context, UpdateApp updateApp) {
        context.startService(new Intent(context, DuService.class).putExtra(EXTRA_UPDATE_APP, updateApp));
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        UpdateApp updateApp = intent == null ? null : (UpdateApp) intent.getParcelableExtra(EXTRA_UPDATE_APP);
        if (updateApp == null) {
            return;
        }
        if (ApkHelper.verifyMd5AndPathAvaliable(updateApp)
                || (HttpUtil2.download(updateApp.getUrl(), updateApp.getAppFile()) && ApkHelper.verifyMd5AndPathAvaliable(updateApp))) {
            ApkHelper.installApk(this, updateApp.getAppFile());
        }
    }
}
