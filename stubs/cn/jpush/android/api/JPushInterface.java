/*
 * Stand-in for the push service's client API. The push service cannot be had here, so this only
 * lets the app start: it registers nothing and receives no pushes.
 */
package cn.jpush.android.api;

import android.content.Context;
import android.util.Log;

public class JPushInterface {

    private static boolean debugMode;

    public static void setDebugMode(boolean debug) {
        debugMode = debug;
    }

    public static void init(Context context) {
        if (debugMode) {
            Log.d("JPushInterface", "push service stand-in: no registration for " + context.getPackageName());
        }
    }
}
