package com.tencent.smtt.sdk;

/**
 * Stand-in for the Tencent X5 DownloadListener (the X5 SDK cannot be had here); WebView passes
 * the system WebView's download requests to it.
 */
public interface DownloadListener {
    void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype,
                         long contentLength);
}
