package cn.melvera.xin.update;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;

import cn.cydatix.online.smsapi.entity.UpdateApp;
import cn.cydatix.online.util.Md5Util;

import java.io.File;

/** The app's twin of the SDK's app.ApkHelper: checks a downloaded APK and opens the installer. */
public class ApkInstaller {

    /** True when the APK file exists and, if an MD5 is given, matches it. */
    public static boolean isDownloaded(UpdateApp app) {
        try {
            File file = app.getAppFile();
            if (!file.exists()) {
                return false;
            }
            return !app.isVerifyMD5() || !TextUtils.isEmpty(app.getMd5()) && Md5Util.getFileMd5(file).equalsIgnoreCase(app.getMd5());
        } catch (Exception e) {
            return false;
        }
    }

    public static boolean install(Context context, File file) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            Uri uri = Uri.fromFile(file);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                uri = FileProvider.getUriForFile(context, context.getPackageName() + ".cn.cydatix.online.smsapi.fileProvider", file);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            }
            intent.setDataAndType(uri, "application/vnd.android.package-archive");
            if (!context.getPackageManager().queryIntentActivities(intent, 0).isEmpty()) {
                context.startActivity(intent);
            }
            return true;
        } catch (Exception e) {
            return false;
        }
    }
}
