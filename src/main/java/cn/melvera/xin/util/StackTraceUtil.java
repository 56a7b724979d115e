/*
 * Renders an exception's full stack trace into a string, returning a fixed placeholder text if
 * that fails.
 */
package cn.melvera.xin.util;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

public class StackTraceUtil {
  public static String getStackTraceString(Exception e) {
    String stack = "unknown exception";
    try {
      ByteArrayOutputStream os = new ByteArrayOutputStream();
      PrintStream ps = new PrintStream(os);
      e.printStackTrace(ps);
      ps.close();
      stack = os.toString();
    } catch (Exception ignored) {
    }
    return stack;
  }
}
