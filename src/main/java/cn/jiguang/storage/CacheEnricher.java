package cn.jiguang.storage;

import android.os.Build;

import org.json.JSONException;
import org.json.JSONObject;

// Adds the device's model and system version to an upload.
final class CacheEnricher {

    private static final CacheEnricher INSTANCE = new CacheEnricher();

    static CacheEnricher getInstance() {
        return INSTANCE;
    }

    void fill(JSONObject object) throws JSONException {
        object.put("model", Build.MODEL);
        object.put("os_version", Build.VERSION.RELEASE);
    }
}
