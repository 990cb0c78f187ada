/*
 * Static wrappers that forward messages to Log.d and Log.e; the private constructor prevents
 * instances.
 */
package common.log;

import android.util.Log;

/**
 * App-wide logging over android.util.Log, under one tag.
 */
public final class Logger {

    private static final String TAG = "DODPhoto";

    private Logger() {
    }

    public static void debug(String message) {
        Log.d(TAG, message);
    }

    public static void error(String message) {
        Log.e(TAG, message);
    }

    /**
     * Log.e also writes the throwable's stack trace after the message.
     */
    public static void error(String message, Throwable throwable) {
        Log.e(TAG, message, throwable);
    }
}
