/*
 * Reads the platform's ANDROID_ID setting, and derives a per-app id by hashing that value joined
 * with the package name.
 */
package cn.jiguang.analytics.device;

import android.content.Context;
import android.provider.Settings;

import cn.jiguang.util.CommonUtils;

public final class DeviceInfo {

    private DeviceInfo() {
    }

    public static String getDeviceId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    // A 32-character id of this device and app.
    public static String getUdid(Context context) {
        return CommonUtils.hash(getDeviceId(context) + context.getPackageName());
    }
}
