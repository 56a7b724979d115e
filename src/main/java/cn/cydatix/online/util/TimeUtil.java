package cn.cydatix.online.util;

import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * Number and time text from the servers.
 */
public class TimeUtil {

    /**
     * 0 for null or text that is not a number.
     */
    public static float toFloat(String text) {
        try {
            return Float.parseFloat(text.trim());
        } catch (Exception e) {
            return 0F;
        }
    }

    /**
     * "yyyy-MM-dd HH:mm:ss" (local time) in milliseconds; 0 when it can't be read.
     */
    public static long parseTime(String text) {
        try {
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).parse(text.trim()).getTime();
        } catch (Exception e) {
            return 0L;
        }
    }

    /**
     * A card style id as a number, e.g. "10018" gives 10018; 0 for null, "" or text that is not one.
     */
    public static int normalizeStyleId(String styleId) {
        try {
            return Integer.parseInt(styleId.trim());
        } catch (Exception e) {
            return 0;
        }
    }
}
