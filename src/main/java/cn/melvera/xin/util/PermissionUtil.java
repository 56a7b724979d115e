/*
 * Checks and requests Android runtime permissions. Below API 23 every check reports true, because
 * permissions are granted at install time, and request calls do nothing. The has* methods each
 * pass a fixed permission name to one shared check. requestPermissions works only when given an
 * Activity, which later receives the result with the same requestCode.
 */
package cn.melvera.xin.util;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

public class PermissionUtil {

    private static int requestCode = 8;

    public static void requestPermissions(Context ctx, String[] permissions, int requestCode) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Non-Activity contexts are ignored silently, so no result callback ever arrives for
            // them.
            if (ctx instanceof Activity) {
                ((Activity) ctx).requestPermissions(permissions, requestCode);
            }

        }
    }

    public static boolean hasStoragePermission(Context ctx) {
        return hasPermission(ctx, "android.permission.WRITE_EXTERNAL_STORAGE");
    }

    /**
     * Starts as true so that devices below API 23 report granted without calling
     * checkSelfPermission, which is unavailable there.
     */
    private static boolean hasPermission(Context ctx, String permission) {
        boolean hasPermission = true;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int permissionCheck =
                    ctx.checkSelfPermission(permission);

            // Any result other than PERMISSION_GRANTED, such as PERMISSION_DENIED, counts as not
            // held.
            hasPermission = permissionCheck
                    == PackageManager.PERMISSION_GRANTED ? true : false;
        }

        return hasPermission;
    }

    public static boolean hasReadSmsPermission(Context ctx) {
        return hasPermission(ctx, "android.permission.READ_SMS");
    }

    public static boolean hasCalendarPermission(Context ctx) {
        return hasPermission(ctx, "android.permission.READ_CALENDAR");
    }

    public static boolean hasSendSmsPermission(Context ctx) {
        return hasPermission(ctx, "android.permission.SEND_SMS");
    }

    public static boolean hasCallPhonePermission(Context ctx) {
        return hasPermission(ctx, "android.permission.CALL_PHONE");
    }

    public static boolean hasPhoneStatePermission(Context ctx) {
        return hasPermission(ctx, "android.permission.READ_PHONE_STATE");
    }
}
