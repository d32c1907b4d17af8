/*
 * Static wrappers over android.util.Log that prefix every tag and build messages with
 * String.format.
 */
package unnamed;

import android.util.Log;

public final class TransportLogger {
  /**
   * Private so that only the static methods are used.
   */
  private TransportLogger() {}

  public static void debug(String tag, String msg) {
    Log.d(buildTag(tag), msg);
  }

  public static void debugWithArg(String tag, String msg, Object arg1) {
    // Formatting happens before Log.d is called, whatever the log level. A format string that does
    // not fit its arguments throws here.
    Log.d(buildTag(tag), String.format(msg, arg1));
  }

  public static void debugWithTwoArgs(String tag, String msg, Object arg1, Object arg2) {
    Log.d(buildTag(tag), String.format(msg, arg1, arg2));
  }

  public static void debugWithArgs(String tag, String msg, Object... args) {
    Log.d(buildTag(tag), String.format(msg, args));
  }

  public static void error(String tag, String msg, Throwable e) {
    Log.e(buildTag(tag), msg, e);
  }

  public static void info(String tag, String msg) {
    Log.i(buildTag(tag), msg);
  }

  /**
   * Example: "Uploader" becomes "TransportRuntime.Uploader".
   */
  private static String buildTag(String tag) {
    return "TransportRuntime." + tag;
  }
}
