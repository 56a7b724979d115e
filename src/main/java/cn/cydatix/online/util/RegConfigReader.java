/*
 * Reads the asset named "reg_" plus the key and returns Md5Util.decode of its text, or an empty
 * string if anything fails.
 */
package cn.cydatix.online.util;

import android.content.Context;

public class RegConfigReader {

    public static String readRegConfig(Context context, String k) {
        String ret = "";
        try {
            byte[] an = AssetReader.readAsset(context, "reg_" + k);
            String s = new String(an);
            ret = Md5Util.decode(s);
        } catch (Exception e) {
        }
        return ret;
    }
}
