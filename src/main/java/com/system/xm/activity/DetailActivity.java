/*
 * Shows one loan product's details and lets a logged-in user open its web page. onCreate reads the
 * product id and optional source tags from the launching Intent and binds the views. It then fires
 * two independent requests: loadDetail fetches the product and fills the views through bindDetail,
 * and recordPageView posts a page-view record with the same id and tags. The submit button sends a
 * user with no customer in AppState to LoginActivity. For a logged-in user it opens
 * WebViewActivity with the name and url from the fetched detail, so it only works after loadDetail
 * has succeeded.
 */
package com.system.xm.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.system.qmqb.R;
import com.system.xmqb.MyApplication;
import com.system.qmqb.cache.CacheMode;
import com.system.xm.callback.ProgressCallback;
import com.system.xm.model.AppState;
import com.system.qmqb.bean.DetailBean;
import com.system.qmqb.http.client.HttpClient;
import com.system.qmqb.http.model.RequestParams;
import com.system.qmqb.http.request.GetRequest;
import com.system.qmqb.http.request.PostRequest;
import com.system.qmqb.util.TitleBarHelper;
import com.system.qmqb.widget.CircleImageView;

import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class DetailActivity extends BaseActivity {

    ScrollView scrollView;
    CircleImageView headImage;
    TextView nameText;
    TextView applyCountText;
    TextView monthRateText;
    TextView amountText;
    TextView deadlineText;
    TextView conditionText;
    TextView auditText;
    TextView descriptionText;
    Button submitButton;
    /**
     * Taken from the "id" extra in onCreate; it stays 0 when the extra is missing, and that 0 is
     * then used in the detail URL and the page-view record.
     */
    int dataId=0;
    /**
     * Null until a detail response with statusCode 200 is parsed; the submit button reads it to
     * decide between a toast and opening the page.
     */
    DetailBean detail;
    /**
     * The three source fields are null when the launcher did not supply them, and recordPageView
     * then leaves them out of the request.
     */
    String fromCategoryId;
    String fromPageName;
    String fromTagId;

    private void setupListeners() {
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The login check comes before the data check, so a logged-out user is sent to
                // login even when the details never loaded.
                if (AppState.getCustomer() == null) {
                    Intent intent = new Intent(DetailActivity.this, LoginActivity.class);
                    startActivity(intent);
                } else {

                    // Still null when the request has not returned yet, returned a non-200 status,
                    // or could not be parsed.
                    if (detail == null) {
                        showToast("获取数据失败,请检查网络");
                    } else {
                        Intent intent = new Intent(DetailActivity.this, WebViewActivity.class);
                        intent.putExtra("name", detail.name);
                        intent.putExtra("url", detail.url);
                        startActivity(intent);
                    }

                }

            }
        });


    }

    private void loadDetail(int dataId) {
        // The id is appended to the URL path; for example, id 42 requests the details resource
        // ending in "/42". NO_CACHE means each open of the screen goes to the network.
        GetRequest request = HttpClient.get("https://api.lender.example/api/loan/details/" + dataId).tag(this);
        request.cacheMode(CacheMode.NO_CACHE).execute(new ProgressCallback<String>(this, String.class, "加载中...") {

            @Override
            public void onResponse(boolean isFromCache, String data, Request request, Response response) {

                try {
                    // The body is an envelope with statusCode, data and message; only status 200
                    // is treated as success.
                    JSONObject jObject = new JSONObject(data);
                    int statusCode = jObject.getInt("statusCode");
                    Gson gson = new Gson();
                    if (statusCode == 200) {
                        // The content is made visible only here, so on failure it keeps whatever
                        // visibility the layout gives it.
                        scrollView.setVisibility(View.VISIBLE);
                        String detailJson = jObject.getString("data");
                        // The "data" member is read back as a string and mapped by Gson onto
                        // DetailBean, whose fields bindDetail then reads.
                        detail = gson.fromJson(detailJson, new TypeToken<DetailBean>() {
                        }.getType());
                        bindDetail(detail);

                    } else {
                        // On a non-200 status the server's own message is shown as a toast and
                        // detail keeps its previous value.
                        showToast(jObject.getString("message"));
                    }
                } catch (JSONException e) {
                    // Malformed JSON or a missing key is only printed; the views and detail are
                    // left unchanged.
                    e.printStackTrace();
                }

            }

            // Left empty because the request uses NO_CACHE.
            @Override
            public void onCacheResponse(boolean isFromCache, String data, Request request, Response response) {

            }
        });
    }

    /**
     * Stores the bean again and writes it into the views. Some texts get a label prefix, so an
     * applyCount of 35 is shown as "申请人数:35人".
     */
    private void bindDetail(DetailBean detail) {
        this.detail=detail;
        MyApplication.imageLoader.displayImage(detail.img, headImage);
        nameText.setText(detail.name);
        applyCountText.setText("申请人数:" + detail.applyCount + "人");
        monthRateText.setText("参考月息:" + detail.monthRate);
        amountText.setText("贷款范围:" + detail.amount);
        deadlineText.setText("期限范围:" + detail.deadline);
        conditionText.setText(detail.conditionDesc);
        auditText.setText(detail.auditDesc);
        descriptionText.setText(detail.description);

    }

    private void recordPageView() {

        // The record always carries the product id, even when it is 0, plus a fixed flag of "1".
        // The source tags are added only when non-null.
        RequestParams params = new RequestParams();
        params.put("dataId", dataId + "");
        params.put("flag", "1");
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
        PostRequest request = HttpClient.post("https://api.lender.example/api/pv/save").tag(DetailActivity.this);
        // Both callbacks are empty, and the null progress text is passed to ProgressCallback, so
        // the result of the page-view post is ignored.
        request.params(params).execute(new ProgressCallback<String>(this, String.class, null) {

            @Override
            public void onResponse(boolean isFromCache, String data, Request request, Response response) {

            }

            @Override
            public void onCacheResponse(boolean isFromCache, String data, Request request, Response response) {

            }
        });
    }

    /**
     * Must run before loadDetail and setupListeners, because their callbacks and listeners use
     * these fields.
     */
    private void bindViews() {

        scrollView = (ScrollView) findViewById(R.id.sv);
        headImage = (CircleImageView) findViewById(R.id.iv_img);
        nameText = (TextView) findViewById(R.id.tv_name);
        applyCountText = (TextView) findViewById(R.id.tv_applyCount);
        monthRateText = (TextView) findViewById(R.id.tv_monthRate);
        amountText = (TextView) findViewById(R.id.tv_amount);
        deadlineText = (TextView) findViewById(R.id.tv_deadline);
        conditionText = (TextView) findViewById(R.id.tv_conditionDesc);
        auditText = (TextView) findViewById(R.id.tv_auditDesc);
        descriptionText = (TextView) findViewById(R.id.tv_description);
        submitButton = (Button) findViewById(R.id.btn_subimt);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail);
        TitleBarHelper titleBar = new TitleBarHelper(this);
        titleBar.setTitle("产品详情",null);

        Intent intent = getIntent();
        dataId = intent.getIntExtra("id", 0);
        fromCategoryId = intent.getStringExtra("fromCategoryId");
        fromPageName = intent.getStringExtra("fromPageName");
        fromTagId = intent.getStringExtra("fromTagId");

        bindViews();

        // The detail load and the page-view post are started back to back and do not wait on each
        // other.
        loadDetail(dataId);
        recordPageView();
        setupListeners();
    }
}
