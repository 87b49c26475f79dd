/*
 * Process-wide static slots for the app context, which CoreInfo treats as the sign of
 * initialization, and a version.
 */
package cn.jiguang.core;

import android.content.Context;

public final class CoreConfig {

    public static Context appContext;
    public static String version;

    private CoreConfig() {
    }
}
