/*
 * Static helpers over one private preferences file kept apart from the analytics store; reads
 * return the given default for an absent key.
 */
package cn.jiguang.api;

import android.content.Context;
import android.content.SharedPreferences;

// Shared preferences that are written at once, for values read from more than one process.
public final class MultiSpHelper {

    private static final String PREFS = "cn.jiguang.multi";

    private MultiSpHelper() {
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static boolean getBoolean(Context context, String key, boolean defaultValue) {
        return prefs(context).getBoolean(key, defaultValue);
    }

    public static void commitBoolean(Context context, String key, boolean value) {
        // commit blocks until the value is on disk, unlike the apply used by the other preference
        // stores.
        prefs(context).edit().putBoolean(key, value).commit();
    }

    public static void commitLong(Context context, String key, long value) {
        prefs(context).edit().putLong(key, value).commit();
    }
}
