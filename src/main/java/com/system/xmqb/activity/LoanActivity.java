/*
 * Shows a list of recommended loan cards. onCreate binds the ListView, attaches an empty
 * LoanRecommendAdapter and then requests the recommendations; the adapter must exist first because
 * both response callbacks write into it. With FIRST_CACHE_THEN_REQUEST a cached body can fill the
 * list at once and the network body then replaces it.
 */
package com.system.xmqb.activity;

import android.os.Bundle;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.system.qmqb.R;
import com.system.xmqb.adapter.LoanRecommendAdapter;
import com.system.xmqb.bean.CardGroup;
import com.system.qmqb.cache.CacheMode;
import com.system.xmqb.callback.NetworkCallback;
import com.system.qmqb.http.client.HttpClient;
import com.system.qmqb.util.TitleBarHelper;

import java.util.List;

import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class LoanActivity extends BaseActivity {
    ListView listView;
    LoanRecommendAdapter loanAdapter;

    private void initReserved() {
    }

    private void loadRecommendations() {
        HttpClient.get("https://api.example/api/general/loanRecommend").tag(this).cacheMode(CacheMode.FIRST_CACHE_THEN_REQUEST).execute(new NetworkCallback<String>(this, String.class, "加载中...") {
            @Override
            public void onCacheResponse(boolean isFromCache, String result, Request request, Response response) {
                // Both callbacks parse the same way: only a statusCode of 200 updates the list, by
                // converting the data array into a List of CardGroup. Any other code, a null body
                // or a JSONException leaves the current items in place.
                if (result != null) {
                    try {
                        JSONObject responsePack = new JSONObject(result);
                        if (responsePack.getInt("statusCode") == 200) {
                            loanAdapter.setItems(new Gson().fromJson(responsePack.getJSONArray("data").toString(), new TypeToken<List<CardGroup>>() {
                            }.getType()));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onResponse(boolean isFromCache, String result, Request request, Response response) {
                if (result != null) {
                    try {
                        JSONObject responsePack = new JSONObject(result);
                        if (responsePack.getInt("statusCode") == 200) {
                            loanAdapter.setItems(new Gson().fromJson(responsePack.getJSONArray("data").toString(), new TypeToken<List<CardGroup>>() {
                            }.getType()));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    private void initAdapter() {
        this.loanAdapter = new LoanRecommendAdapter(this);
        this.listView.setAdapter(this.loanAdapter);
    }

    private void bindListView() {
        this.listView = (ListView) findViewById(R.id.lv_data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before bindListView, which looks up the list by id.
        setContentView(R.layout.activity_loan);
        new TitleBarHelper(this).setTitle("贷款推荐", null);
        bindListView();
        initAdapter();
        loadRecommendations();
        initReserved();
    }
}
