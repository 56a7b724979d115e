/*
 * Reads a string value from the application's manifest meta-data by key. Any failure, including an
 * unknown package or an app with no meta-data bundle (the resulting NullPointerException is
 * caught), yields null.
 */
package cn.melvera.xin.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

public class MetaDataReader {
    public static String getMetaData(Context context, String key) {
        String apikey = null;
        try {
            ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(
                    context.getPackageName(), PackageManager.GET_META_DATA);

            apikey = appInfo.metaData.getString(key);
        } catch (Exception ex) {

        }

        return apikey;
    }
}
