/*
 * Thin wrappers over Android's Log. Calls without a tag use the app tag, and debug and error each
 * come with and without a tag. init writes one info line at startup.
 */
package app.loan.core;

import android.util.Log;

/**
 * The app's log, written to logcat.
 */
public class AppLogger {

    private static final String TAG = "MobileBank";

    public static void init() {
        Log.i(TAG, "Application started");
    }

    public static void log(String message) {
        log(TAG, message);
    }

    public static void log(String tag, String message) {
        // String.valueOf turns a null message into the text "null" before it reaches Log.
        Log.d(tag, String.valueOf(message));
    }

    public static void info(String tag, String message) {
        Log.i(tag, String.valueOf(message));
    }

    public static void error(String message) {
        error(TAG, message);
    }

    public static void error(String tag, String message) {
        Log.e(tag, String.valueOf(message));
    }
}
