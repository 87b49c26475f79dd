/*
 * Displays the page whose address arrives in the launching intent, inside a WebView from the
 * com.tencent.smtt SDK, with the name extra as the title. When a flag extra is present, it first
 * posts a page-view record with the data id and any source page, category and tag extras. Links
 * open in the same view, downloads go to an external app, and the back key steps through page
 * history before leaving.
 */
package com.system.xm.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;

import com.system.qmqb.R;
import com.system.xm.callback.ProgressCallback;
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

    String url;
    String flag = null;

    /**
     * Taken from the id extra, and 0 when that extra is absent.
     */
    int dataId = 0;
    String name;
    String fromPageName;
    String fromCategoryId;
    String fromTagId;


    /**
     * Sends the report and ignores the reply in both callbacks, so a failed report has no visible
     * effect. dataId and flag are always sent, and the three source fields are added only when
     * their extras were given.
     */
    private void reportPageView() {

        RequestParams params = new RequestParams();
        params.put("dataId", dataId + "");
        params.put("flag", flag);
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


        HttpClient.post("https://api.loanapp.example/api/pv/save")
                .tag(this)
                .params(params)
                .execute(new ProgressCallback<String>(this, String.class, null) {
                    @Override
                    public void onCacheResponse(boolean isFromCache, String t, Request request, Response response) {
                    }

                    @Override
                    public void onResponse(boolean isFromCache, String t, Request request, Response response) {

                    }


                });
    }

    // opens downloads in an external app
    private class DownloadStarter implements DownloadListener {
        @Override
        public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
            // Hands the download address to whatever app handles ACTION_VIEW for it; startActivity
            // throws ActivityNotFoundException if no app does.
            Uri uri = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            startActivity(intent);
        }
    }

    private void setupWebView() {
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setLoadWithOverviewMode(true);
        webView.setDownloadListener(new DownloadStarter());
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView webView, String url) {
                webView.loadUrl(url);
                return true;
            }
        });
        Log.v("url======", url);
        webView.loadUrl(url);

    }

    WebView webView;

    private void findViews() {
        webView = (WebView) findViewById(R.id.webView);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_view);
        Intent intent = getIntent();
        url = intent.getStringExtra("url");
        flag = intent.getStringExtra("flag");
        dataId = intent.getIntExtra("id", 0);
        name = intent.getStringExtra("name");

        fromCategoryId = intent.getStringExtra("fromCategoryId");
        fromPageName = intent.getStringExtra("fromPageName");
        fromTagId = intent.getStringExtra("fromTagId");
        new TitleBarHelper(this).setTitle(name, null);
        if (flag != null)
            reportPageView();

        // findViews must come before setupWebView, which reads webView.
        findViews();
        setupWebView();


    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back walks the web history first; only when there is no earlier page does the key fall
        // through to the default handling.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

}
