/*
 * Helpers for app-level facts: a sequence counter shared across threads, plus the app label and
 * package version, each falling back to "unknown" or -1 on any error.
 */
package cn.cydatix.online.util;

import android.content.Context;

import java.util.concurrent.atomic.AtomicInteger;

public class AppInfo {
    /**
     * Holds the next id to hand out; starts at 1.
     */
    private static final AtomicInteger msgId = new AtomicInteger(1);

    public static int nextSequenceId() {
        // Lock-free: read, compute the successor, and retry if another thread changed the counter
        // meanwhile. Ids run 1 to 0xFFFFFF; when the counter holds 0xFFFFFF that value is returned
        // and 1 is stored.
        for (; ; ) {
            int current = msgId.get();
            int next = current + 1;

            if (next > 0xFFFFFF) {
                next = 1;
            }

            if (msgId.compareAndSet(current, next)) {
                return current;
            }
        }
    }

    public static String getAppName(Context context) {
        String result = "unknown";
        try {
            result = context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
        } catch (Exception ignore) {
        }
        return result;
    }

    public static int getVersionCode(Context context) {
        int result = -1;
        try {
            result = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (Exception ignore) {
        }
        return result;
    }

    public static String getVersionName(Context context) {
        String result = "unknown";
        try {
            result = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (Exception ignore) {
        }
        return result;
    }
}
