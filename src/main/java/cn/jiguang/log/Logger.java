/*
 * Thin static wrappers over android.util.Log, one pair per level, with and without a throwable;
 * they add no filtering or formatting, so tags and messages reach Log unchanged.
 */
package cn.jiguang.log;

import android.util.Log;

public final class Logger {

    private Logger() {
    }

    public static void verbose(String tag, String msg) {
        Log.v(tag, msg);
    }

    public static void verbose(String tag, String msg, Throwable th) {
        Log.v(tag, msg, th);
    }

    public static void debug(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void debug(String tag, String msg, Throwable th) {
        Log.d(tag, msg, th);
    }

    public static void info(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void info(String tag, String msg, Throwable th) {
        Log.i(tag, msg, th);
    }

    public static void warn(String tag, String msg) {
        Log.w(tag, msg);
    }

    public static void warn(String tag, String msg, Throwable th) {
        Log.w(tag, msg, th);
    }

    public static void error(String tag, String msg) {
        Log.e(tag, msg);
    }

    public static void error(String tag, String msg, Throwable th) {
        Log.e(tag, msg, th);
    }

    // Messages that are shown whatever the log level: notices as info, notes as debug output.
    public static void notice(String tag, String msg) {
        // Makes the same call as info; note below makes the same call as debug, so neither adds
        // anything over those levels.
        Log.i(tag, msg);
    }

    public static void note(String tag, String msg) {
        Log.d(tag, msg);
    }
}
