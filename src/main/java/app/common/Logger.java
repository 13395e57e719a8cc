/*
 * Sends exceptions to stack trace output and errors to Logcat under one fixed tag, dropping debug
 * messages.
 */
package app.common;

import android.util.Log;

public abstract class Logger {
    public static void logException(Exception exception) {
        exception.printStackTrace();
    }

    public static void logError(String message) {
        Log.e("VALREREN_ERROR", message);
    }

    // Intentionally a no-op
    public static void logDebug(String tag, String message) {
    }
}
