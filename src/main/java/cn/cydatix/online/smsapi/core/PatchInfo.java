/*
 * Reports SDK metadata: a type number chosen by which classes can be loaded at runtime, plus a
 * fixed version code and name.
 */
package cn.cydatix.online.smsapi.core;

import android.support.annotation.Keep;

import cn.cydatix.online.smsapi.SdkInfo;

@Keep
public class PatchInfo extends SdkInfo {

    @Override
    public int getType() {
        // Probes the classpath in order, so SmsPlus4App wins over NCardViewHelper, and 0 is
        // returned when neither class loads.
        Class cls = null;
        try {
            cls = Class.forName("cn.cydatix.online.smsapi.SmsPlus4App");
        } catch (Exception e) {
        }

        if (cls != null) {
            return 110;
        } else {
            try {
                cls = Class.forName("cn.cydatix.online.smsapi.NCardViewHelper");
            } catch (Exception e) {
            }

            if (cls!=null) {
                return 10;
            } else {
                return 0;
            }
        }
    }

    @Override
    public int getVersionCode() {
        return 32;
    }

    @Override
    public String getVersionName() {
        return "7.4";
    }
}
