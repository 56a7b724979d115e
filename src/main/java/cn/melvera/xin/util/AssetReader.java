/*
 * Reads a whole asset file into a byte array in 1 KB chunks.
 */
package cn.melvera.xin.util;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

public class AssetReader {

  /**
   * 读取asset的文件
   */
  public static byte[] readAsset(Context context, String name) {
    // Any failure, such as a missing asset, is swallowed and leaves this null, which is what the
    // caller receives.
    byte[] data = null;
    InputStream input = null;
    ByteArrayOutputStream baos = null;
    try {
      input = context.getAssets().open(name);
      baos = new ByteArrayOutputStream();
      byte[] temp = new byte[1024];
      // Stops when read returns -1 at end of stream, or 0.
      for (int len; (len = input.read(temp)) > 0; ) {
        baos.write(temp, 0, len);
      }
      data = baos.toByteArray();
    } catch (Exception ignored) {
    } finally {
      try {
        if (input != null) {
          input.close();
        }
        if (baos != null) {
          baos.close();
        }
      } catch (Exception ignored) {
      }
    }
    return data;
  }
}
