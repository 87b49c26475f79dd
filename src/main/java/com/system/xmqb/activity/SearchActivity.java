/*
 * Shows a search screen with a horizontal row of tags above a list of loan cards for the chosen
 * tag. onCreate reads an optional tag from the launching intent and builds both lists. loadTags
 * then fetches the tag dictionary, marks one tag checked and calls loadLoans with that tag's id,
 * and loadLoans fills the loan list from the server reply. Tapping a loan opens its detail page,
 * or the login page when no customer is signed in. A static field exposes the live screen to other
 * code while it exists.
 */
package com.system.xmqb.activity;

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
import com.system.xmqb.adapter.RecommendAdapter;
import com.system.xmqb.adapter.ThumbnailAdapter;
import com.system.xmqb.bean.AppData;
import com.system.xmqb.bean.CheckItem;
import com.system.xmqb.bean.RecommendCard;
import com.system.qmqb.cache.CacheMode;
import com.system.xmqb.callback.NetworkCallback;
import com.system.qmqb.http.client.HttpClient;
import com.system.qmqb.http.request.GetRequest;
import com.system.qmqb.util.ListViewHelper;

import java.util.List;

import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchActivity extends BaseActivity {
    /**
     * Static handle to the most recently created screen; onDestroy clears it only while it still
     * points at that same object.
     */
    public static SearchActivity instance;
    ListView loanListView;
    RecommendAdapter loanAdapter;
    ImageView backButton;
    RecyclerView tagRecyclerView;
    ThumbnailAdapter tagAdapter;
    /**
     * Tag taken from the launch intent under the key "tag"; when it is null, loadTags picks the
     * first tag from the server instead.
     */
    CheckItem selectedTag;
    TextView titleView;

    private void setListeners() {
        loanListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // A null customer means nobody is signed in, so the tap goes to login and no loan
                // data is passed on.
                if (AppData.getCustomer() == null) {
                    Intent intent = new Intent(SearchActivity.this, LoginActivity.class);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(SearchActivity.this, DetailActivity.class);
                    // position indexes the adapter's current items, so this reads the card shown
                    // in the tapped row.
                    RecommendCard card = (RecommendCard) loanAdapter.getItem(position);
                    intent.putExtra("id", card.id);
                    intent.putExtra("fromCategoryId", card.currentCategoryId);
                    intent.putExtra("fromTagId", card.currentTagId);
                    // The source page name is the screen title, which initViews sets to the fixed
                    // search title.
                    intent.putExtra("fromPageName", titleView.getText().toString());
                    startActivity(intent);
                }
            }
        });
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void loadTags() {
        // The request is tagged with this activity, and the callback below has separate hooks for
        // network and cached results.
        GetRequest request = HttpClient.get("https://api.app.example/api/dictionary/tag").tag(this).cacheMode(CacheMode.FIRST_CACHE_THEN_REQUEST);

        request.execute(new NetworkCallback<String>(this, String.class, null) {
            @Override
            public void onResponse(boolean isFromCache, String string, Request request, Response response) {
                // A null body or a statusCode other than 200 stops here with no tags shown and no
                // loan request made. A JSONException, for example from a missing statusCode or
                // data key, is caught below and leaves the screen empty in the same way.
                if (string == null) {
                    return;
                }
                try {
                    JSONObject jsonObject = new JSONObject(string);
                    if (jsonObject.getInt("statusCode") != 200) {
                        return;
                    }
                    Gson gson = new Gson();
                    TypeToken<List<CheckItem>> typeToken = new TypeToken<List<CheckItem>>() {
                    };
                    List<CheckItem> checkItems = gson.fromJson(jsonObject.getJSONArray("data").toString(), typeToken.getType());
                    // An empty or null list also stops here, so loadLoans is never called and the
                    // loan list stays empty.
                    if (checkItems == null || checkItems.size() == 0) {
                        return;
                    }
                    // With a tag from the intent, the server tag with the same id is flagged
                    // checked so it can be highlighted, and break stops at the first match. If no
                    // server tag has that id, none is checked, but loans are still loaded for the
                    // passed id.
                    if (selectedTag != null) {
                        for (CheckItem checkItem : checkItems) {
                            if (selectedTag.id == checkItem.id) {
                                checkItem.checked = true;
                                break;
                            }
                        }
                        tagAdapter.setItems(checkItems);
                        // 重新加载选中的tag下面的贷款列表
                        loadLoans(selectedTag.id);
                        // Returning here keeps the default branch below from also checking the
                        // first tag.
                        return;
                    }
                    // 给recycler view 的 adatper 设置数据源
                    CheckItem firstTag = checkItems.get(0);
                    // Default case: in a list of three tags, index 0 is checked and its id drives
                    // the loan request.
                    firstTag.checked = true;
                    tagAdapter.setItems(checkItems);
                    // 加载第一个列表数据
                    loadLoans(firstTag.id);

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onCacheResponse(boolean isFromCache, String string, Request request, Response response) {
                if (string == null) {
                    return;
                }
                try {
                    JSONObject jsonObject = new JSONObject(string);
                    if (jsonObject.getInt("statusCode") != 200) {
                        return;
                    }
                    Gson gson = new Gson();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Must run after initViews, which looks up loanListView. The list starts empty, and the height
     * helper is called now and again after each data load.
     */
    private void initLoanList() {
        loanAdapter = new RecommendAdapter(this);
        loanAdapter.setLineMode(1);
        loanListView.setAdapter(loanAdapter);
        ListViewHelper.setListViewHeight(loanListView);
    }

    /**
     * Views come from fragment_search. tagAdapter must exist before the loadTags callback calls
     * setItems on it.
     */
    private void initViews() {
        titleView = (TextView) findViewById(R.id.tv_title);
        titleView.setText("贷款搜索");
        loanListView = (ListView) findViewById(R.id.lv_tuijian);
        backButton = (ImageView) findViewById(R.id.iv_left);
        backButton.setVisibility(View.VISIBLE);
        tagRecyclerView = (RecyclerView) findViewById(R.id.id_recyclerview_horizontal);
        // 设置布局管理器
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        // Horizontal orientation lays the tags out as one row that scrolls sideways.
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        tagRecyclerView.setLayoutManager(linearLayoutManager);
        // 设置adapter
        tagAdapter = new ThumbnailAdapter(this);
        tagRecyclerView.setAdapter(tagAdapter);
    }

    /**
     * Public. Fetches the loans for tagId, which is sent as the string parameter "tagId", so 5 is
     * sent as "5".
     */
    public void loadLoans(int tagId) {
        GetRequest request = HttpClient.get("https://api.app.example/api/loan/list").tag(this).cacheMode(CacheMode.FIRST_CACHE_THEN_REQUEST).addParam("tagId", tagId + "");

        request.execute(new NetworkCallback<String>(this, String.class, "加载中...") {

            @Override
            public void onResponse(boolean isFromCache, String string, Request request, Response response) {
                // The network hook and the cache hook parse the reply in the same way. Whichever
                // reply arrives fills the list, and a later one replaces the earlier items. A
                // statusCode other than 200, or a JSON error, leaves the current items unchanged.
                if (string != null) {
                    try {
                        JSONObject obj = new JSONObject(string);
                        int statusCode = obj.getInt("statusCode");
                        if (statusCode == 200) {
                            JSONArray array = obj.getJSONArray("data");
                            Gson gson = new Gson();
                            TypeToken<List<RecommendCard>> token = new TypeToken<List<RecommendCard>>() {
                            };
                            List<RecommendCard> datas = gson.fromJson(array.toString(),
                                    token.getType());
                            loanAdapter.setItems(datas);
                            // Called after setItems so that the helper works from the new item
                            // list.
                            ListViewHelper.setListViewHeight(loanListView);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onCacheResponse(boolean isFromCache, String string, Request request, Response response) {
                // Same parsing as onResponse, applied to the cached copy of the reply.
                if (string != null) {
                    try {
                        JSONObject obj = new JSONObject(string);
                        int statusCode = obj.getInt("statusCode");
                        if (statusCode == 200) {
                            JSONArray array = obj.getJSONArray("data");
                            Gson gson = new Gson();
                            TypeToken<List<RecommendCard>> token = new TypeToken<List<RecommendCard>>() {
                            };
                            List<RecommendCard> datas = gson.fromJson(array.toString(),
                                    token.getType());
                            loanAdapter.setItems(datas);
                            ListViewHelper.setListViewHeight(loanListView);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Order matters here. The content view must be set before initViews finds the views,
        // selectedTag must be read before the loadTags callback uses it, and both adapters must
        // exist before any reply arrives.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_search);
        instance = this;
        selectedTag = (CheckItem) getIntent().getSerializableExtra("tag");
        initViews();
        initLoanList();
        loadTags();
        setListeners();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // This guard keeps a newer screen's reference when an older screen is destroyed after the
        // newer one was created.
        if (instance == this) {
            instance = null;
        }
    }

}
