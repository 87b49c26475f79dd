package cn.jiguang.analytics.report;

import android.content.Context;

import cn.jiguang.storage.CacheFileManager;

import org.json.JSONObject;

public final class Reporter {

    private Reporter() {
    }

    // Queues the report in the record cache, which uploads it.
    public static void report(Context context, JSONObject report) {
        CacheFileManager.cacheRecord(context, report);
    }
}
