/*
 * A single shared instance reads and writes long and string values in one private preferences
 * file, which it opens from the given context on each call. Writes use apply, so they reach disk
 * asynchronously, while later reads in the same process already see the new value.
 */
package cn.jiguang.analytics.prefs;

import android.content.Context;
import android.content.SharedPreferences;

public final class PreferenceStore {

    private static final String PREFS = "cn.jiguang.analytics";
    private static final PreferenceStore INSTANCE = new PreferenceStore();

    private PreferenceStore() {
    }

    public static PreferenceStore getInstance() {
        return INSTANCE;
    }

    private SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public long getLong(Context context, String key, long defaultValue) {
        return prefs(context).getLong(key, defaultValue);
    }

    public void putLong(Context context, String key, long value) {
        prefs(context).edit().putLong(key, value).apply();
    }

    public String getString(Context context, String key, String defaultValue) {
        return prefs(context).getString(key, defaultValue);
    }

    public void putString(Context context, String key, String value) {
        prefs(context).edit().putString(key, value).apply();
    }
}
