/*
 * Renders an exception's full stack trace into a string, returning "unknown exception" if printing
 * fails.
 */
package cn.cydatix.online.util;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

public class ExceptionUtil {
    public static String getStackTrace(Exception e) {
        String result = "unknown exception";
        try {
            ByteArrayOutputStream os = new ByteArrayOutputStream();
            PrintStream ps = new PrintStream(os);
            e.printStackTrace(ps);
            ps.close();
            result = os.toString();
        } catch (Exception ignore) {
        }
        return result;
    }
}
