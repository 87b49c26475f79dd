/*
 * Shows a paged list of loan items for one category and opens a tapped item's web page. The
 * category comes as a Choice in the "fast" extra and supplies both the title and the categoryId
 * sent by loadList. loadList asks for page pageNo with ten items, cache first and then network.
 * The cached response only fills page 1; the network response replaces the list on page 1 and
 * appends to it on later pages. Pull-to-refresh resets pageNo to 1 and load-more increments it
 * before calling loadList again. Tapping an item needs a logged-in customer.
 */
package com.system.xm.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.system.qmqb.R;
import com.system.xm.adapter.RecommendAdapter;
import com.system.qmqb.cache.CacheMode;
import com.system.xm.callback.ProgressCallback;
import com.system.xm.model.AppState;
import com.system.xm.model.Choice;
import com.system.xm.model.RecommendItem;
import com.system.qmqb.http.client.HttpClient;
import com.system.qmqb.http.request.GetRequest;
import com.system.qmqb.pull.XListView;
import com.system.qmqb.util.TitleBarHelper;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FastDetailActivity extends BaseActivity implements XListView.IXListViewListener {

    XListView listView;
    Choice choice;
    /**
     * A 1-based page index shared by onRefresh, onLoadMore and the response callbacks, which read
     * it when the response arrives rather than when the request was sent.
     */
    int pageNo = 1;
    RecommendAdapter adapter;
    /**
     * Holds every page loaded so far. It is sometimes replaced with a new list instead of being
     * cleared, so the adapter only sees a replacement after setItems.
     */
    List<RecommendItem> recommendItems = new ArrayList<>();


    private void initAdapter() {
        adapter = new RecommendAdapter(this);
        adapter.setMode(1);
        adapter.setItems(recommendItems);
        listView.setAdapter(adapter);
    }

    private void setupListeners() {
        listView.setXListViewListener(this);
        listView.setPullLoadEnable(true);
        listView.setPullRefreshEnable(true);
        // Taps on a logged-out user open login. Taps on any other row except the header open the
        // item with its id, flag and source tags for the next screen.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                if (AppState.getCustomer() == null) {
                    Intent intent = new Intent(FastDetailActivity.this, LoginActivity.class);
                    startActivity(intent);
                } else {
                    // 第0行是列表头部
                    if (position != 0) {
                        // Subtracts one for the header row; for example, a tap at list position 3
                        // reads adapter item 2.
                        RecommendItem item = (RecommendItem) adapter.getItem(position - 1);

                        if (item != null) {

                            Intent intent = new Intent(FastDetailActivity.this, WebViewActivity.class);
                            intent.putExtra("name", item.name);
                            intent.putExtra("url", item.url);
                            intent.putExtra("id", item.id);
                            // The flag is sent as a string, while the id keeps its own type.
                            intent.putExtra("flag", item.flag + "");

                            intent.putExtra("fromCategoryId", item.currentCategoryId);
                            intent.putExtra("fromTagId", item.currentTagId);
                            intent.putExtra("fromPageName", "快速贷款");
                            startActivity(intent);
                        }

                    }
                }

            }
        });
    }

    private void bindViews() {
        listView = (XListView) findViewById(R.id.lv_data);
    }

    @Override
    public void onRefresh() {
        // Starts a fresh list and page 1; the adapter keeps showing the old rows until the network
        // response calls setItems.
        recommendItems = new ArrayList<>();
        pageNo = 1;
        loadList(choice.id);
    }

    public void loadList(int id) {
        GetRequest request = HttpClient.get("https://api.lender.example/api/loan/list").tag(this);
        // For example, on the second load-more the query is categoryId=<id>, pageNo=3 and
        // pageSize=10.
        request.cacheMode(CacheMode.FIRST_CACHE_THEN_REQUEST).addParam("categoryId", id + "").addParam("pageNo", pageNo + "").addParam("pageSize", "10").execute(new ProgressCallback<String>(this, String.class, "加载中...") {

            @Override
            public void onResponse(boolean isFromCache, String data, Request request, Response response) {
                // Both pull indicators are stopped on every response, including empty and failed
                // ones.
                listView.stopRefresh();
                listView.stopLoadMore();

                if (data != null) {
                    try {
                        JSONObject jObject = new JSONObject(data);
                        int statusCode = jObject.getInt("statusCode");
                        if (statusCode == 200) {
                            // On page 1 any rows already present, such as those added by the
                            // cached response, are dropped so the network rows do not duplicate
                            // them.
                            if(pageNo==1&&recommendItems.size()>0){
                                recommendItems=new ArrayList<>();
                            }
                            JSONArray items = jObject.getJSONArray("data");
                            Gson gson = new Gson();
                            List<RecommendItem> loanArray = gson.fromJson(items.toString(), new TypeToken<List<RecommendItem>>() {
                            }.getType());
                            // An empty page leaves the list as it is and shows "no more data";
                            // pageNo keeps its incremented value.
                            if (loanArray == null || loanArray.size() == 0) {
                                showToast("暂无更多数据");
                            } else {
                                recommendItems.addAll(loanArray);
                                adapter.setItems(recommendItems);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onCacheResponse(boolean isFromCache, String data, Request request, Response response) {
                if (data != null) {
                    try {
                        JSONObject jObject = new JSONObject(data);
                        int statusCode = jObject.getInt("statusCode");

                        if (statusCode == 200) {
                            // Cached data is used only for the first page; cached responses for
                            // later pages are ignored.
                            if (pageNo == 1) {

                                JSONArray items = jObject.getJSONArray("data");
                                Gson gson = new Gson();
                                List<RecommendItem> loanArray = gson.fromJson(items.toString(), new TypeToken<List<RecommendItem>>() {
                                }.getType());
                                if (loanArray == null || loanArray.size() == 0) {
                                    showToast("暂无更多数据");
                                } else {
                                    recommendItems.addAll(loanArray);
                                    // Only notifies the adapter rather than passing it the list,
                                    // so the new rows appear only if the adapter already holds
                                    // this same list object.
                                    adapter.notifyDataSetChanged();
                                }

                            }

                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

            }
        });
    }

    @Override
    public void onLoadMore() {

        // Moves to the next page before requesting it; the network response then appends to the
        // current items.
        pageNo++;
        loadList(choice.id);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fast_detail);

        // The "fast" extra must hold a Choice, because its name and id are used right away.
        choice = (Choice) getIntent().getSerializableExtra("fast");
        TitleBarHelper titleBar = new TitleBarHelper(this);
        titleBar.setTitle(choice.name, null);
        bindViews();
        initAdapter();
        setupListeners();
        loadList(choice.id);
    }

}
