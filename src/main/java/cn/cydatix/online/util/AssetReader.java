/*
 * Reads an asset into a byte array, taking a non-empty copy from HotPatch when it reports a new
 * version, and otherwise the packaged asset.
 */
package cn.cydatix.online.util;

import android.content.Context;

import cn.cydatix.online.smsapi.HotPatch;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

public class AssetReader {
    /**
     * 读取assets文件，有新版本时优先使用HotPatch中的内容
     */
    public static byte[] readAsset(Context context, String path) {
        byte[] result = null;
        // A null or empty HotPatch result falls through to the packaged asset.
        if (HotPatch.getInstance(context).hasNewVersion(context)) {
            result = HotPatch.getInstance(context).readAsset(path);
            if (result != null && result.length > 0) {
                return result;
            }
        }
        InputStream in = null;
        ByteArrayOutputStream os = null;
        try {
            in = context.getAssets().open(path);
            os = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int count;
            while ((count = in.read(buffer)) > 0) {
                os.write(buffer, 0, count);
            }
            return os.toByteArray();
        } catch (Exception ignored) {
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
                if (os != null) {
                    os.close();
                }
            } catch (Exception ignore) {
            }
        }
        // Reached only when reading the packaged asset failed; returns the HotPatch result, which
        // is null or empty, or null if HotPatch was not asked.
        return result;
    }
}
