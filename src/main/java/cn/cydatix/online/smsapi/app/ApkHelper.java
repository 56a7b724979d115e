/*
 * Supports an app update by choosing a directory for a downloaded package, checking that the
 * stored file exists and, when asked, that its MD5 matches, and handing the file to the system
 * package installer. The three static methods share no state.
 */
package cn.cydatix.online.smsapi.app;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;

import cn.cydatix.online.smsapi.entity.UpdateApp;
import cn.cydatix.online.util.Md5Util;
import cn.cydatix.online.util.PermissionHelper;

import java.io.File;
import java.util.List;

class ApkHelper {

    static String getDownloadPath(Context context) {
        String path = "";
        // Public Downloads is used only with storage permission and when external storage is
        // mounted or built in. In every other case the app's internal cache directory is used.
        if (PermissionHelper.hasStoragePermission(context) && (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED) || !Environment.isExternalStorageRemovable())) {
            path = Environment.getExternalStoragePublicDirectory(
                    Environment.DIRECTORY_DOWNLOADS).getAbsolutePath();
            if (TextUtils.isEmpty(path)) {
                path = context.getExternalCacheDir().getAbsolutePath();
            }
        } else {
            path = context.getCacheDir().getAbsolutePath();
        }
        return path;
    }

    static boolean installApk(Context context, File file) {
        boolean flag;
        try {
            Intent intent = new Intent("android.intent.action.VIEW");
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            Uri uri;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {//Android 7.0
                uri = FileProvider.getUriForFile(context, context.getApplicationContext().getPackageName() + ".cn.cydatix.online.smsapi.fileProvider", file);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            } else {
                uri = Uri.fromFile(file);
            }
            intent.setDataAndType(uri, "application/vnd.android.package-archive");
            List<ResolveInfo> lst = context.getPackageManager().queryIntentActivities(
                    intent, 0);
            // The result is true whenever nothing throws, even when no activity can handle the
            // package and nothing is started.
            if (lst.size() > 0) {
                context.startActivity(intent);
            }
            flag = true;
        } catch (Exception exception) {
            flag = false;
        }
        return flag;
    }

    static boolean verifyMd5AndPathAvaliable(UpdateApp updateApp) {

        boolean validate;
        try {
            File file = updateApp.getAppFile();
            boolean avaliable = file != null && file.exists();
            if (!updateApp.isVerifyMD5() || !avaliable) {
                validate = avaliable;
            } else {
                // 提供了 MD5 且与文件一致时视为校验通过
                boolean isTrue = !TextUtils.isEmpty(updateApp.getMd5())
                        && Md5Util.getFileMd5(file)
                        .equalsIgnoreCase(updateApp.getMd5());
                // A failed check deletes the file, so a later check on the same download reports
                // false through the existence test.
                if (!isTrue) {
                    file.delete();
                }
                validate = isTrue;
            }
        } catch (Exception e) {
            validate = false;
        }

        return validate;
    }

}
