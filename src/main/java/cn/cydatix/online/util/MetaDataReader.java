/*
 * Looks up one string in the application's manifest meta-data. It returns null when the key is
 * absent, not a string, or any lookup step throws.
 */
package cn.cydatix.online.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

public class MetaDataReader {
	public static String readMetaData(Context context, String key) {
		String ret = null;
		try {
			ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
			Bundle bundle = ai.metaData;
			ret = bundle.getString(key);
		} catch (Exception e) {
		}
		return ret;
	}
}
