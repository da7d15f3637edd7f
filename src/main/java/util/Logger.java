/*
 * Every call ends in android.util.Log. debug, info, warn, error and log forward to d, i, w and e,
 * so a change there reaches both name styles; verbose goes straight to Log.v.
 */
package util;

import android.util.Log;

/**
 * Log output of the RTC parts. Both name styles (d/i/w/e and debug/info/warn/error) write to
 * android.util.Log under the given tag.
 */
public class Logger {

    public static void d(String tag, String message) {
        Log.d(tag, message);
    }

    public static void i(String tag, String message) {
        Log.i(tag, message);
    }

    public static void w(String tag, String message) {
        Log.w(tag, message);
    }

    public static void e(String tag, String message) {
        Log.e(tag, message);
    }

    public static void verbose(String tag, String message) {
        Log.v(tag, message);
    }

    public static void debug(String tag, String message) {
        d(tag, message);
    }

    public static void info(String tag, String message) {
        i(tag, message);
    }

    public static void warn(String tag, String message) {
        w(tag, message);
    }

    public static void error(String tag, String message) {
        e(tag, message);
    }

    /**
     * Same level as debug.
     */
    public static void log(String tag, String message) {
        d(tag, message);
    }
}
