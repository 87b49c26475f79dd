/*
 * Shows a horizontal strip of loan tags and, below it, the loans for one selected tag, and opens a
 * loan's detail page when a row is tapped. onCreate reads an optional tag from the launching
 * intent, binds the views and adapters, then requests the tag list. When the network reply
 * arrives, parseTags marks one tag as selected and calls loadLoans for it. Both requests use
 * cache-first-then-network mode, so the loan list can be filled twice: first from the cache, then
 * again from the server. All callbacks write into the views and adapters built in initViews and
 * initListView, so those must exist before loadTags runs.
 */
package com.system.xm.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.system.qmqb.R;
import com.system.xm.adapter.RecommendAdapter;
import com.system.xm.adapter.ThumbnailAdapter;
import com.system.qmqb.cache.CacheMode;
import com.system.xm.callback.ProgressCallback;
import com.system.qmqb.http.client.HttpClient;
import com.system.qmqb.http.request.HttpRequest;
import com.system.xm.model.AppState;
import com.system.xm.model.Filter;
import com.system.xm.model.RecommendItem;
import com.system.qmqb.util.ListViewHelper;

import java.util.List;

import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchActivity extends BaseActivity {

    TextView titleView;
    RecyclerView horizontalList;
    ThumbnailAdapter tagAdapter;
    ListView loanListView;
    RecommendAdapter loanAdapter;
    /**
     * Tag handed over by the launching screen under the "tag" extra. It is null when no extra was
     * sent, and parseTags then falls back to the first tag in the list.
     */
    Filter selectedTag;
    ImageView leftButton;
    public static SearchActivity current;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_search);
        // Publishes the most recently created instance through a static field; each new
        // SearchActivity overwrites it, and onDestroy clears it.
        current=this;
        // getSerializableExtra returns null when the extra is absent, and this null is kept as is
        // rather than replaced with a default.
        selectedTag = (Filter) getIntent().getSerializableExtra("tag");
        // Order matters: initViews finds loanListView and creates tagAdapter, and initListView
        // then attaches loanAdapter to that list. loadTags must come last, because its callbacks
        // call both adapters.
        initViews();
        initListView();
        loadTags();
        setListeners();
    }

    private void setListeners() {
        loanListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Without a logged-in customer, a tap opens the login screen instead of the detail
                // page. The tapped loan is not remembered, so the user has to tap it again after
                // logging in.
                if(AppState.getCustomer()==null){
                    Intent intent = new Intent(SearchActivity.this, LoginActivity.class);
                    startActivity(intent);
                }else{
                    Intent intent = new Intent(SearchActivity.this, DetailActivity.class);
                    // The adapter position is used directly as the item index. The detail page
                    // receives the loan id, the category and tag ids stored on the item, and the
                    // screen title as the source page name.
                    RecommendItem item = (RecommendItem) loanAdapter.getItem(position);
                    intent.putExtra("id", item.id);
                    intent.putExtra("fromCategoryId", item.currentCategoryId);
                    intent.putExtra("fromTagId", item.currentTagId);
                    intent.putExtra("fromPageName", titleView.getText().toString());
                    startActivity(intent);
                }
            }
        });
        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void loadTags() {
        // The callback has separate cache and network paths. Only the network result in onResponse
        // fills the tag strip and starts the loan load, so a cached reply alone shows no tags.
        HttpRequest request = HttpClient.get("https://api.loanapp.example/api/dictionary/tag").tag(this).cacheMode(CacheMode.FIRST_CACHE_THEN_REQUEST);
        // A null third argument is passed here, while loadLoans passes a loading text for the same
        // parameter.
        request.execute(new ProgressCallback<String>(this, String.class, null) {

            @Override
            public void onCacheResponse(boolean fromCache, String result, Request request, Response response) {
                checkTags(fromCache, result, request, response);
            }

            @Override
            public void onResponse(boolean fromCache, String result, Request request, Response response) {
                parseTags(fromCache, result, request, response);
            }

            // Only validates the status code; the tag list is filled by parseTags
            public void checkTags(boolean fromCache, String s, Request request, Response response){
                try {
                    if (s != null && new JSONObject(s).getInt("statusCode") == 200) {
                        new Gson();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            public void parseTags(boolean fromCache, String s, Request request, Response response) {
                // A null body, a non-200 statusCode, a missing "data" array (which throws and is
                // only logged), a null list or an empty list all end here without filling the
                // strip and without requesting loans.
                if(s!=null){
                    try {
                        JSONObject json = new JSONObject(s);
                        int statusCode = json.getInt("statusCode");
                        if (statusCode == 200) {
                            Gson gson = new Gson();
                            List<Filter> items = gson.fromJson(json.getJSONArray("data").toString(), new TypeToken<List<Filter>>() {
                            }.getType());
                            if (items != null) {
                                if (items.size() != 0) {
                                    // Example: selectedTag.id is 5 and the ids are [3, 5, 8], so
                                    // the second item is marked and loans load for 5. If no id
                                    // matches, no chip is marked, but loans still load for
                                    // selectedTag.id.
                                    if(selectedTag!=null){
                                        for (Filter item : items) {
                                            if(selectedTag.id==item.id){
                                                item.selected=true;
                                                break;
                                            }
                                        }
                                        // setItems runs after the selected flag is set, so the
                                        // adapter receives the list with the mark already in
                                        // place.
                                        tagAdapter.setItems(items);
                                        loadLoans(selectedTag.id);
                                    }else{
                                        // With no tag passed in, the first tag from the server
                                        // becomes the selected one.
                                        Filter tag = items.get(0);
                                        tag.selected = true;
                                        tagAdapter.setItems(items);
                                        loadLoans(tag.id);
                                    }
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

    /**
     * Public, and called here from parseTags with the id of the selected tag. Each call sends a
     * new request whose tagId parameter is the id turned into a string by concatenation, e.g. 5
     * becomes "5".
     */
    public void loadLoans(int tagId) {
        HttpRequest request = HttpClient.get("https://api.loanapp.example/api/loan/list").tag(this).cacheMode(CacheMode.FIRST_CACHE_THEN_REQUEST).addParam("tagId", "" + tagId);
        request.execute(new ProgressCallback<String>(this, String.class, "加载中...") {

            @Override
            public void onCacheResponse(boolean fromCache, String result, Request request, Response response) {
                parseCachedLoans(fromCache, result, request, response);
            }

            @Override
            public void onResponse(boolean fromCache, String result, Request request, Response response) {
                parseLoans(fromCache, result, request, response);
            }

            // Same parsing as parseLoans, applied to the cached body. The network reply that
            // follows replaces these rows through another setItems call.
            public void parseCachedLoans(boolean fromCache, String s, Request request, Response response) {
                if (s != null) {
                    try {
                        JSONObject json = new JSONObject(s);
                        int statusCode = json.getInt("statusCode");
                        if (statusCode == 200) {
                            JSONArray jsonArray = json.getJSONArray("data");
                            Gson gson = new Gson();
                            List<RecommendItem> items = gson.fromJson(jsonArray.toString(), new TypeToken<List<RecommendItem>>() {
                            }.getType());
                            loanAdapter.setItems(items);
                            // Re-run after every setItems, so the list's height is set again from
                            // the rows just loaded.
                            ListViewHelper.setListViewHeight(loanListView);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            public void parseLoans(boolean fromCache, String s, Request request, Response response) {
                if (s != null) {
                    try {
                        JSONObject json = new JSONObject(s);
                        int statusCode = json.getInt("statusCode");
                        // A non-200 status or an unparsable body leaves the rows from the cache,
                        // or from an earlier tag, in place.
                        if (statusCode == 200) {
                            JSONArray jsonArray = json.getJSONArray("data");
                            Gson gson = new Gson();
                            List<RecommendItem> items = gson.fromJson(jsonArray.toString(), new TypeToken<List<RecommendItem>>() {
                            }.getType());
                            loanAdapter.setItems(items);
                            ListViewHelper.setListViewHeight(loanListView);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

        });
    }


    private void initListView() {
        loanAdapter = new RecommendAdapter(this);
        loanAdapter.setMode(1);
        loanListView.setAdapter(loanAdapter);
        // Called once while the adapter is still empty; both loan parsers call it again after they
        // fill the adapter.
        ListViewHelper.setListViewHeight(loanListView);
    }

    private void initViews() {
        titleView = (TextView) findViewById(R.id.tv_title);
        titleView.setText("贷款搜索");
        loanListView = (ListView) findViewById(R.id.lv_tuijian);
        leftButton=(ImageView)findViewById(R.id.iv_left);
        leftButton.setVisibility(View.VISIBLE);
        horizontalList=(RecyclerView)findViewById(R.id.id_recyclerview_horizontal);
        LinearLayoutManager linearLayoutManager=new LinearLayoutManager(this);
        // Horizontal orientation lays the tags out in one scrolling row instead of the default
        // vertical list.
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        horizontalList.setLayoutManager(linearLayoutManager);
        tagAdapter=new ThumbnailAdapter(this);
        horizontalList.setAdapter(tagAdapter);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The field is cleared only if it still points to this instance, so destroying an older
        // SearchActivity does not wipe the reference held by a newer one.
        if (current == this) current = null;
    }
}
