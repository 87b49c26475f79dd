/*
 * Holds the fixed SDK version string that CoreInfo reports.
 */
package cn.jiguang.core.sdk;

public final class SdkVersion {

    private static final String VERSION = "1.0.0";

    private SdkVersion() {
    }

    public static String getVersion() {
        return VERSION;
    }
}
