package cn.cydatix.online.smsapi.app;

import android.content.Context;
import android.content.pm.PackageManager;

class AppInstallChecker {
    static boolean isInstalled(Context context, String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
