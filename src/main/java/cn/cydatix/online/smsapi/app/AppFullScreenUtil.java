package cn.cydatix.online.smsapi.app;

import android.content.Context;
import android.preference.PreferenceManager;

class AppFullScreenUtil {
    /**
     * The full-screen flag the host stores; false when never set.
     */
    static boolean isPhoneFullScreen(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context)
                .getBoolean(SmsBackgroundService.PREF_IS_FULLSCREEN, false);
    }
}
