package cn.cydatix.online.smsapi.app;

import android.content.Context;

class TrafficAppChecker {
    static boolean isTrafficApp(Context context) {
        return context != null && "zz.dela.cmcc.traffic".equals(context.getPackageName());
    }
}
