/*
 * Shows a page from the launching intent in an in-app web view with JavaScript and DOM storage
 * enabled. When the intent carries a flag, a page-view record is posted first, with the item id
 * and any source page, category and tag that are present. Links open in the same view, downloads
 * are handed to the system as a view intent, and the back key steps back through the page history
 * before it leaves the screen.
 */
package com.system.qmqb.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;

import com.system.qmqb.R;
import com.system.xmqb.callback.NetworkCallback;
import com.system.qmqb.http.model.RequestParams;
import com.system.qmqb.http.request.PostRequest;
import com.system.qmqb.http.client.HttpClient;
import com.system.qmqb.util.TitleBarHelper;
import com.tencent.smtt.sdk.DownloadListener;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

import okhttp3.Request;
import okhttp3.Response;

public class WebViewActivity extends BaseActivity {

    WebView webView;
    String url, flag, name, fromPageName, fromCategoryId, fromTagId;

    int id = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_view);
        Intent intent = getIntent();
        url = intent.getStringExtra("url");
        flag = intent.getStringExtra("flag");
        // id is 0 when the intent has no id extra.
        id = intent.getIntExtra("id", 0);
        name = intent.getStringExtra("name");
        fromCategoryId = intent.getStringExtra("fromCategoryId");
        fromPageName = intent.getStringExtra("fromPageName");
        fromTagId = intent.getStringExtra("fromTagId");
        new TitleBarHelper(this).setTitle(name, null);
        // The view record is sent only when a flag extra was supplied.
        if (flag != null) {
            addLook();
        }
        initView();
        addAction();
    }

    private void addAction() {
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setLoadWithOverviewMode(true);
        //监听下载
        webView.setDownloadListener(new MyWebViewDownLoadListener());
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }//在webview中打开
        });
        Log.v("url======", url);

        webView.loadUrl(url);
    }

    //监听下载 并打开
    private class MyWebViewDownLoadListener implements DownloadListener {

        @Override
        public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
            Uri uri = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            startActivity(intent);
        }
    }

    private void addLook() {
        RequestParams params = new RequestParams();
        params.put("dataId", id+"");
        params.put("flag", flag);
        // Optional source fields are added only when they are non-null, so missing extras are left
        // out of the request.
        if (fromPageName != null) {
            params.put("fromPageName", fromPageName);
        }
        if (fromCategoryId != null) {
            params.put("fromCategoryId", fromCategoryId);
        }
        if (fromTagId != null) {
            params.put("fromTagId", fromTagId);
        }
        Log.v("params", params.toString());
        PostRequest postRequest = HttpClient.post("https://api.lending.example/api/pv/save").tag(this).params(params);
        // Both callbacks are empty, so the result of the record request is never used.
        postRequest.execute(new NetworkCallback<String>(this, String.class, null) {
            @Override
            public void onCacheResponse(boolean isFromCache, String result, Request request, Response response) {

            }

            @Override
            public void onResponse(boolean isFromCache, String result, Request request, Response response) {

            }
        });
    }

    private void initView() {
        webView = findViewById(R.id.webView);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back walks the web history first. Only when there is nowhere to go back does the key
        // fall through and close the activity.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (webView.canGoBack())) {
            webView.goBack();//返回上一页面
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }

    }
}
