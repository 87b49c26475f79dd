/*
 * Shows a paged list of activities fetched from the server and opens a tapped entry in the web
 * view screen. loadActivities requests page pageNo with ten entries per page: first a cached copy,
 * then the network result. Both callbacks append into items, which the adapter reads.
 * Pull-to-refresh resets to page 1 and clears the list, load-more increments the page, and a
 * network response for page 1 replaces whatever the cache pass added. Tapping a row needs a
 * logged-in customer; without one, the login screen opens instead.
 */
package com.system.xmqb.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.system.qmqb.R;
import com.system.xmqb.adapter.MessageAdapter;
import com.system.xmqb.bean.AppData;
import com.system.qmqb.bean.Action;
import com.system.qmqb.cache.CacheMode;
import com.system.xmqb.callback.NetworkCallback;
import com.system.qmqb.http.client.HttpClient;
import com.system.qmqb.http.request.GetRequest;
import com.system.qmqb.pull.XListView;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class ActionActivity extends BaseActivity implements XListView.IXListViewListener {
    XListView listView;
    MessageAdapter adapter;
    /**
     * The page to request, starting at 1. onRefresh resets it and onLoadMore increments it, each
     * before calling loadActivities.
     */
    int pageNo = 1 ;
    /** The list the adapter shows: it is filled and cleared in place, never replaced. */
    final List<Action> items = new ArrayList<>();

    /**
     * The handler is created with the activity on the main thread, so the runnables posted to it
     * refresh the adapter on the UI thread.
     */
    Handler handler = new Handler();

    private void setListeners() {
        listView.setXListViewListener(this);
        listView.setPullLoadEnable(true);
        listView.setPullRefreshEnable(true);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                // The login check comes before the position check, so without a customer even a
                // tap on row 0 opens the login screen.
                if (AppData.getCustomer() == null) {
                    Intent intent = new Intent(ActionActivity.this, LoginActivity.class);
                    startActivity(intent);
                    return;
                }
                // Row 0 is not an adapter item. Row n maps to adapter item n - 1; for example,
                // tapping row 3 opens item 2.
                if (position == 0)
                    return;
                Action item = (Action) adapter.getItem(position
                        - 1);
                if (item != null) {
                    Intent intent = new Intent(ActionActivity.this,
                            WebViewActivity.class);
                    intent.putExtra("name", item.title);
                    intent.putExtra("url", item.url);
                    intent.putExtra("id",item.id);
                    startActivity(intent);
                }
            }
        });
    }

    private void loadActivities() {
        // FIRST_CACHE_THEN_REQUEST hands a cached body to onCacheResponse and the network body to
        // onResponse. The page size is fixed at 10.
        GetRequest request = HttpClient.get("https://api.app.example/api/activity/list").tag(this).addParam("pageNo", pageNo + "").addParam("pageSize", "10").cacheMode(CacheMode.FIRST_CACHE_THEN_REQUEST);
        request.execute(new NetworkCallback<String>(this, String.class, null) {

            @Override
            public void onResponse(boolean isFromCache, String jsonStr, Request request, Response response) {
                // The indicators stop before the null check, so a missing body still ends the pull
                // animation.
                listView.stopRefresh();
                listView.stopLoadMore();
                if (jsonStr == null)
                    return;
                try {
                    JSONObject dataJson = new JSONObject(jsonStr);
                    // Any statusCode other than 200 leaves the list as it was.
                    if (dataJson.getInt("statusCode") == 200) {
                        if (pageNo == 1) {
                            // the cache pass may have filled page 1 already
                            items.clear();
                            adapter.notifyDataSetChanged();
                        }
                        Gson gson = new Gson();
                        Type type = new TypeToken<List<Action>>() {
                        }.getType();
                        List<Action> cards = gson.fromJson(dataJson.getJSONArray("data").toString(), type);
                        // An empty page adds nothing and shows the no-more-data toast.
                        if (cards == null || cards.size() == 0) {
                            showToast("暂无更多数据");
                            return;
                        }
                        items.addAll(cards);
                        // Posting through the handler runs the adapter refresh on the main thread.
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                adapter.notifyDataSetChanged();
                            }
                        });
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onCacheResponse(boolean isFromCache, String jsonStr, Request request, Response response) {
                if (jsonStr == null)
                    return;
                try {
                    JSONObject dataJson = new JSONObject(jsonStr);

                    if (dataJson.getInt("statusCode") == 200) {
                        // Cached data is used only for the first page; later pages come from the
                        // network callback alone.
                        if(pageNo ==1) {
                            Gson gson = new Gson();
                            Type type = new TypeToken<List<Action>>() {
                            }.getType();
                            List<Action> cards = gson.fromJson(dataJson.getJSONArray("data").toString(), type);
                            items.addAll(cards);
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    adapter.notifyDataSetChanged();
                                }
                            });
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        });
    }

    private void initAdapter() {
        adapter = new MessageAdapter(this,items);
        adapter.setMode(1);
        listView.setAdapter(adapter);
    }

    private void initViews() {
        TextView titleView = (TextView) findViewById(R.id.tv_title);
        ImageView backView = (ImageView) findViewById(R.id.iv_left);
        backView.setVisibility(View.VISIBLE);
        listView = (XListView) findViewById(R.id.lv_data);
        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        titleView.setText("活动推荐");

    }

    @Override
    public void onRefresh() {
        pageNo = 1;
        // Clearing here empties the screen at once, before the response for page 1 arrives.
        items.clear();
        adapter.notifyDataSetChanged();
        loadActivities();
    }

    @Override
    public void onLoadMore() {
        pageNo++;
        loadActivities();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_action);
        initViews();
        initAdapter();
        // The first load starts before setListeners runs, so pull-to-refresh and load-more become
        // active only after it has been started.
        loadActivities();
        setListeners();
    }
}
