/*
 * Shows a list of recommended loan categories. onCreate attaches the adapter to the list view
 * before starting the request, so both callbacks can hand results to loanAdapter. The request uses
 * FIRST_CACHE_THEN_REQUEST. onCacheResponse and onResponse parse the body the same way: a null
 * body is skipped, only statusCode 200 replaces the items, and a JSONException is logged and
 * leaves the list as it was.
 */
package com.system.xm.activity;

import android.os.Bundle;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.system.qmqb.R;
import com.system.xm.adapter.LoanRecommendAdapter;
import com.system.qmqb.cache.CacheMode;
import com.system.xm.callback.ProgressCallback;
import com.system.qmqb.http.client.HttpClient;
import com.system.qmqb.http.request.HttpRequest;
import com.system.xm.model.CategoryGroup;
import com.system.qmqb.util.TitleBarHelper;

import java.util.List;

import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LoanActivity extends BaseActivity {

    ListView              listView;
    LoanRecommendAdapter  loanAdapter;

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_loan);
        new TitleBarHelper(this).setTitle("贷款推荐", null);
        bindListView();
        setupAdapter();
        loadRecommendations();
        initPlaceholder();
    }

    private void bindListView() {
        listView = (ListView) findViewById(R.id.lv_data);
    }

    private void setupAdapter() {
        loanAdapter = new LoanRecommendAdapter(this);
        listView.setAdapter(loanAdapter);
    }

    private void loadRecommendations() {
        HttpRequest request = HttpClient
                .get("https://api.lending.example/api/general/loanRecommend")
                .tag(this)
                .cacheMode(CacheMode.FIRST_CACHE_THEN_REQUEST);
        request.execute(new ProgressCallback<String>(this, String.class, "加载中...") {
            @Override public void onCacheResponse(boolean success, String result, Request request, Response response) {
                // Returns when there is no cached body, leaving the adapter untouched.
                if (result == null) return;
                try {
                    JSONObject json = new JSONObject(result);
                    // Any other status code leaves the current items in place.
                    if (json.getInt("statusCode") == 200) {
                        Gson gson = new Gson();
                        JSONArray dataArray = json.getJSONArray("data");
                        // The whole data array is decoded into List<CategoryGroup> in one call.
                        // The TypeToken subclass keeps the generic element type that erasure would
                        // otherwise lose.
                        List<CategoryGroup> items = gson.fromJson(
                                dataArray.toString(),
                                new TypeToken<List<CategoryGroup>>() {}.getType()
                        );
                        loanAdapter.setItems(items);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override public void onResponse(boolean isFromCache, String result, Request request, Response response) {
                if (result == null) return;
                try {
                    JSONObject json = new JSONObject(result);
                    if (json.getInt("statusCode") == 200) {
                        Gson gson = new Gson();
                        JSONArray dataArray = json.getJSONArray("data");
                        List<CategoryGroup> items = gson.fromJson(
                                dataArray.toString(),
                                new TypeToken<List<CategoryGroup>>() {}.getType()
                        );
                        // Passes the network items to the same adapter that the cached branch
                        // fills.
                        loanAdapter.setItems(items);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private void initPlaceholder() {
        // 占位方法
    }
}
