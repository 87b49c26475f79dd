package com.tencent.smtt.sdk;

/**
 * Stand-in for the Tencent X5 WebViewClient (the X5 SDK cannot be had here). WebView bridges
 * the system client's calls to these methods.
 */
public class WebViewClient {

    /** Return true to keep the URL from the default handling. */
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        return false;
    }
}
