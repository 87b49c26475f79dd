/*
 * Shows a web page whose address, title and tracking fields come from the launching intent.
 * onCreate reads the extras and sets the title. When a flag extra is present, it posts a page-view
 * record before the page loads. Links open inside the same web view, downloads are handed off
 * through a view intent, and the back key steps through page history before leaving.
 */
package com.system.xmqb.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;

import com.system.qmqb.R;
import com.system.xmqb.callback.NetworkCallback;
import com.system.qmqb.http.client.HttpClient;
import com.system.qmqb.http.model.RequestParams;
import com.system.qmqb.util.TitleBarHelper;
import com.tencent.smtt.sdk.DownloadListener;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

import okhttp3.Request;
import okhttp3.Response;

public class WebViewActivity extends BaseActivity {
    WebView webView;
    String url;
    String name;
    /**
     * Stays null unless the intent supplies a flag, and only then is a page view recorded.
     */
    String flag = null;
    /**
     * Defaults to 0 when the intent has no id extra.
     */
    int dataId = 0;
    String categoryId;
    String pageName;
    String tagId;

    /**
     * dataId and flag are always sent, while the three source fields are added only when the
     * intent supplied them; both reply handlers do nothing with the body.
     */
    private void sendPageView() {
        RequestParams requestParams = new RequestParams();
        requestParams.put("dataId", "" + this.dataId);
        requestParams.put("flag", this.flag);
        if (this.pageName != null) {
            requestParams.put("fromPageName", this.pageName);
        }
        if (this.categoryId != null) {
            requestParams.put("fromCategoryId", this.categoryId);
        }
        if (this.tagId != null) {
            requestParams.put("fromTagId", this.tagId);
        }
        Log.v("params", requestParams.toString());
        HttpClient.post("https://api.service.example/api/pv/save").tag(this).params(requestParams).execute(new NetworkCallback<String>(this, String.class, null) {
            public void onSaveReply(boolean isFromCache, String body, Request request, Response response) {
            }

            @Override
            public void onResponse(boolean isFromCache, String result, Request request, Response response) {
                onSaveReply(isFromCache, result, request, response);
            }

            @Override
            public void onCacheResponse(boolean isFromCache, String body, Request request, Response response) {
                onCachedSaveReply(isFromCache, body, request, response);
            }

            public void onCachedSaveReply(boolean isFromCache, String body, Request request, Response response) {
            }
        });
    }

    /**
     * Any download the page starts is passed on as a view intent for its URL, so another app
     * handles it instead of this web view.
     */
    private class FileDownloadListener implements DownloadListener {
        @Override
        public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
            Uri uri = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
             WebViewActivity.this.startActivity(intent);
        }
    }

    private void configureWebView() {
        WebSettings settings = this.webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setLoadWithOverviewMode(true);
        this.webView.setDownloadListener(new FileDownloadListener());
        // Loading the URL here and returning true keeps every link inside this web view.
        this.webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView webView, String url) {
                webView.loadUrl(url);
                return true;
            }
        });
        Log.v("url======", this.url);
        // The page loads only after settings, the download listener and the link handler are in
        // place.
        this.webView.loadUrl(this.url);
    }

    private void bindViews() {
        this.webView = (WebView) findViewById(R.id.webView);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_view);
        Intent intent = getIntent();
        this.url = intent.getStringExtra("url");
        this.flag = intent.getStringExtra("flag");
        this.dataId = intent.getIntExtra("id", 0);
        this.name = intent.getStringExtra("name");
        this.categoryId = intent.getStringExtra("fromCategoryId");
        this.pageName = intent.getStringExtra("fromPageName");
        this.tagId = intent.getStringExtra("fromTagId");
        new TitleBarHelper(this).setTitle(this.name, null);
        if (this.flag != null) {
            sendPageView();
        }
        // bindViews must run before configureWebView, which uses the web view.
        bindViews();
        configureWebView();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back goes to the previous page while history exists; any other key, or back on the first
        // page, is passed to the superclass.
        if (keyCode != KeyEvent.KEYCODE_BACK || !this.webView.canGoBack()) {
            return super.onKeyDown(keyCode, event);
        }
        this.webView.goBack();
        return true;
    }
}
