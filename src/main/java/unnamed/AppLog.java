/*
 * Thin static wrappers over android.util.Log at debug, warning and error levels. Every method uses
 * the fixed TAG except logDebugForClass, which tags with the given class's simple name. The
 * variants that take an exception pass it to Log so its stack trace is logged too.
 */
package unnamed;

import android.util.Log;

public class AppLog {

	public static final String TAG = "Northwind";

	public static void logDebugForClass(Class<?> cls, String message) {
		Log.d(cls.getSimpleName(), message);
	}

	public static void logDebugException(Exception e) {
		Log.d(TAG, "Exception", e);
	}

	public static void logDebug(String message) {
		Log.d(TAG, message);
	}

	public static void logDebugWithException(String message, Exception e) {
		Log.d(TAG, message, e);
	}

	public static void logError(String message) {
		Log.e(TAG, message);
	}

	public static void logErrorWithException(String message, Exception e) {
		Log.e(TAG, message, e);
	}

	public static void logWarning(String message) {
		Log.w(TAG, message);
	}

	public static void logWarningWithException(String message, Exception e) {
		Log.w(TAG, message, e);
	}
}
