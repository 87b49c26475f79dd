/*
 * A Runnable that hands a captured batch of cached records and the SDK type to
 * CacheFileManager.uploadCachedRecords, so the upload runs on whatever thread executes it.
 */
package cn.jiguang.storage;

import android.content.Context;

import org.json.JSONArray;

final class UploadTask implements Runnable {

    private final Context context;
    private final JSONArray records;
    private final String sdkType;

    UploadTask(Context context, JSONArray records, String sdkType) {
        this.context = context;
        this.records = records;
        this.sdkType = sdkType;
    }

    @Override
    public void run() {
        CacheFileManager.uploadCachedRecords(context, records, sdkType);
    }
}
