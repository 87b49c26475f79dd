/*
 * Stores one string in a private SharedPreferences file; apply updates the in-memory values at
 * once and writes to disk in the background.
 */
package com.system.qmqb.util;

import android.content.Context;

/**
 * 本地保存(SharedPreferences)
 */
public class CacheUtils {

    public static void putString(Context context, String file, String key, String value) {
        context.getSharedPreferences(file, Context.MODE_PRIVATE).edit().putString(key, value).apply();
    }
}
