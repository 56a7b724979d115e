/*
 * Checks individual runtime permissions and asks an activity to request them. Every check reports
 * granted below Android M, where permissions are granted at install; otherwise it asks the given
 * context.
 */
package cn.cydatix.online.util;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

public class PermissionHelper {
    private static int permissionCode = 0;
    private static int defaultRequestCode = 8;

    /**
     * Does nothing below M or when the context is not an Activity, so a service or application
     * context shows no prompt. The outcome arrives later in that activity's
     * onRequestPermissionsResult with this requestCode.
     */
    public static void requestPermissions(Context context, String[] permissions, int requestCode) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && context instanceof Activity) {
            ((Activity) context).requestPermissions(permissions, requestCode);
        }
    }

    public static boolean hasReadSmsPermission(Context context) {
        return hasPermission(context, Manifest.permission.READ_SMS);
    }

    public static boolean hasSendSmsPermission(Context context) {
        return hasPermission(context, Manifest.permission.SEND_SMS);
    }

    public static boolean hasStoragePermission(Context context) {
        return hasPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    public static boolean hasReadContactsPermission(Context context) {
        return hasPermission(context, Manifest.permission.READ_CONTACTS);
    }

    public static boolean hasCallPhonePermission(Context context) {
        return hasPermission(context, Manifest.permission.CALL_PHONE);
    }

    public static boolean hasPhoneStatePermission(Context context) {
        return hasPermission(context, Manifest.permission.READ_PHONE_STATE);
    }

    /**
     * Shared by every public check, so each helper above differs only in the manifest permission
     * it passes.
     */
    private static boolean hasPermission(Context context, String permission) {
        return (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) || (context.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED);
    }
}
