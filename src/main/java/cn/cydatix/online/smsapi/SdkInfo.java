package cn.cydatix.online.smsapi;

import android.content.Context;

import cn.cydatix.online.smsapi.core.PatchInfo;

/**
 * The SDK's version and integration type: the hot patch's PatchInfo when a newer patch is loaded,
 * else the built-in one.
 */
public abstract class SdkInfo {
    private static SdkInfo instance;

    public static synchronized SdkInfo getInstance(Context context) {
        if (instance == null) {
            HotPatch patch = HotPatch.getInstance(context);
            if (patch.hasNewVersion(context)) {
                try {
                    Class<?> hot = patch.loadHotClass(PatchInfo.class);
                    instance = (SdkInfo) hot.newInstance();
                } catch (Exception ignore) {
                }
            }
            if (instance == null) {
                instance = new PatchInfo();
            }
        }
        return instance;
    }

    public abstract int getType();

    public abstract int getVersionCode();

    public abstract String getVersionName();
}
