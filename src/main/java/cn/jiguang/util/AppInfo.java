/*
 * Reads string values from the application's manifest meta-data, giving null when the package
 * lookup, the bundle or the key is missing.
 */
package cn.jiguang.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

public final class AppInfo {

    /**
     * Meta-data names looked up by getAppKey and by CommonUtils.getChannel.
     */
    static final String APP_KEY = "APP_KEY";
    static final String CHANNEL = "APP_CHANNEL";

    private AppInfo() {
    }

    public static String getAppKey(Context context) {
        return getMetaData(context, APP_KEY);
    }

    // A value of the application's meta-data in the manifest, or null.
    static String getMetaData(Context context, String name) {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle metaData = info.metaData;
            // Bundle.getString gives null for an absent key and for a value that is not a string,
            // such as a number.
            return metaData == null ? null : metaData.getString(name);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
