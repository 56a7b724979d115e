package cn.cydatix.online.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.InputStream;

/**
 * Bitmap decoding (null-safe: no data gives null) and scaling.
 */
public class BitmapUtil {

    public static Bitmap decodeBitmap(byte[] data, BitmapFactory.Options options) {
        return data == null ? null : BitmapFactory.decodeByteArray(data, 0, data.length, options);
    }

    public static Bitmap decodeBytes(byte[] data, BitmapFactory.Options options) {
        return decodeBitmap(data, options);
    }

    public static Bitmap decode(byte[] data, BitmapFactory.Options options) {
        return decodeBitmap(data, options);
    }

    public static Bitmap decodeBitmap(InputStream in, BitmapFactory.Options options) {
        return in == null ? null : BitmapFactory.decodeStream(in, null, options);
    }

    /**
     * The bitmap resized by the factor (at least 1x1 pixel); null stays null.
     */
    public static Bitmap scaleBitmap(Bitmap bitmap, float scale) {
        if (bitmap == null) {
            return null;
        }
        int width = Math.max(1, Math.round(bitmap.getWidth() * scale));
        int height = Math.max(1, Math.round(bitmap.getHeight() * scale));
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }
}
