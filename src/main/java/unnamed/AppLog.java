/*
 * Static wrappers around android.util.Log. Messages pass through String.valueOf, so a null message
 * prints as the text null instead of reaching Log as null. Several names share a level: log, d and
 * debug write at debug; i and info write at info; e and error write at error. Methods without a
 * tag use the AppLog tag.
 */
package unnamed;

import android.util.Log;

public class AppLog {

    public static final String TAG = "AppLog";

    public static void log(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void logVerbose(String tag, String msg) {
        Log.v(tag, String.valueOf(msg));
    }

    public static void logThrowable(Throwable tr) {
        // Logs the throwable's toString as the message, together with its stack trace.
        Log.e(TAG, String.valueOf(tr), tr);
    }

    public static void d(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void i(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    public static void e(String tag, String msg, Throwable tr) {
        Log.e(tag, String.valueOf(msg), tr);
    }

    public static void debug(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void info(String msg) {
        Log.i(TAG, String.valueOf(msg));
    }

    public static void info(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    public static void error(String msg) {
        Log.e(TAG, String.valueOf(msg));
    }

    public static void error(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    public static void error(String tag, Throwable tr) {
        Log.e(tag, String.valueOf(tr), tr);
    }

    public static void error(Throwable tr) {
        Log.e(TAG, String.valueOf(tr), tr);
    }
}
