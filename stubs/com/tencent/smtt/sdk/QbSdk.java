package com.tencent.smtt.sdk;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the Tencent X5 SDK initialiser (the X5 SDK cannot be had here). There is no X5
 * core to load: the stand-in WebView runs on the system android.webkit.WebView.
 */
public class QbSdk {

    public static void initX5Environment(Context context, Object callback) {
        Log.d("QbSdk", "X5 core not available; using the system WebView");
    }
}
