/*
 * Static wrappers over android.util.Log with the tag STB; logException and logError both log at
 * error level with the stack trace.
 */
package unnamed;

import android.util.Log;

/** The app's log. */
public final class Logger {
    private static final String TAG = "STB";

    private Logger() {
    }

    public static void error(String message) {
        Log.e(TAG, message);
    }

    public static void error(Throwable error) {
        Log.e(TAG, String.valueOf(error), error);
    }

    public static void warn(String format, Object... args) {
        Log.w(TAG, String.format(format, args));
    }

    public static void logException(Throwable error) {
        error(error);
    }

    public static void logError(Throwable error) {
        error(error);
    }

    public static void log(String format, Object[] args) {
        // String.format throws IllegalFormatException when the arguments do not fit the format.
        Log.i(TAG, String.format(format, args));
    }
}
