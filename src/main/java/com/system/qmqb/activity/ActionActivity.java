/*
 * Shows a paged list of activity entries, ten per page, and opens a tapped one in a web view.
 * onCreate binds the views, attaches an adapter over the shared datas list, requests page one and
 * then registers the pull and click listeners. Pull-to-refresh resets pageNo to 1 and empties the
 * list, and load-more raises pageNo; both then call loadData again. Cached and live responses
 * carry a JSON envelope with statusCode and a data array. Both are parsed into Action items that
 * are appended to datas, and then the adapter is notified.
 */
package com.system.qmqb.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.system.qmqb.R;
import com.system.qmqb.adapter.ActionAdapter;
import com.system.qmqb.bean.Action;
import com.system.qmqb.bean.GloData;
import com.system.qmqb.cache.CacheMode;
import com.system.xmqb.callback.NetworkCallback;
import com.system.qmqb.http.client.HttpClient;
import com.system.qmqb.http.request.GetRequest;
import com.system.qmqb.pull.XListView;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 活动推荐
 */
public class ActionActivity extends BaseActivity implements XListView.IXListViewListener{

    /**
     * Page sent by the next loadData call: it starts at 1, onRefresh resets it to 1, and each
     * onLoadMore raises it by one.
     */
    int pageNo = 1;
    /** The list the adapter shows: it is filled and cleared in place, never replaced. */
    final List<Action> datas = new ArrayList<>();
    XListView lv_data;
    ActionAdapter adapter;

    /**
     * Must run after initView, because it needs lv_data, and before loadData, whose callbacks call
     * notifyDataSetChanged on this adapter.
     */
    private void addAction(){
        adapter = new ActionAdapter(this,datas);
        adapter.setMode(1);
        lv_data.setAdapter(adapter);
    }

    private void loadData(){
        // The request is built from the current pageNo. With this cache mode a cached body can
        // reach onCacheResponse in addition to the network body reaching onResponse.
        GetRequest request = HttpClient.get("https://api.lender.example/api/activity/list").tag(this)
                .addParam("pageNo",pageNo+"")
                .addParam("pageSize","10")

                .cacheMode(CacheMode.FIRST_CACHE_THEN_REQUEST);

        request.execute(new NetworkCallback<String>(this,String.class,null) {
            @Override
            public void onCacheResponse(boolean isFromCache, String s, Request request, Response response) {
                if(s!=null){
                    try {
                        JSONObject obj = new JSONObject(s);
                        int statusCode = obj.getInt("statusCode");
                        // Cached data is used only for the first page, so cached copies are never
                        // appended to later pages.
                        if(statusCode==200&&pageNo==1){
                            Gson gson = new Gson();
                            TypeToken<List<Action>> typeToken = new TypeToken<List<Action>>() {};
                            List<Action> lists = gson.fromJson(obj.getJSONArray("data").toString(), typeToken.getType());
                            datas.addAll(lists);
                            // Callbacks run on the main thread, so the list is told at once.
                            adapter.notifyDataSetChanged();


                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onResponse(boolean isFromCache, String s, Request request, Response response) {
                // Both pull indicators are stopped before any parsing, so they end even when the
                // body is null or is not valid JSON.
                lv_data.stopRefresh();
                lv_data.stopLoadMore();
                if(s!=null){
                    try {
                        JSONObject obj = new JSONObject(s);

                        int statusCode = obj.getInt("statusCode");
                        if(statusCode==200){
                            // A first page replaces what is shown and later pages append. E.g. if
                            // pages 1 and 2 show 20 items, a refresh asks for page 1, clears the
                            // list and then shows the 10 new items.
                            if(pageNo==1){
                                datas.clear();
                            }


                            Gson gson = new Gson();
                            TypeToken<List<Action>> typeToken = new TypeToken<List<Action>>() {};
                            List<Action> lists = gson.fromJson(obj.getJSONArray("data").toString(), typeToken.getType());
                            // An empty or missing array leaves the list unchanged and tells the
                            // user there is no more data. On page 1 the list was already cleared,
                            // so it then shows empty.
                            if(lists==null||lists.size()==0){
                                ToastShow("暂无更多数据");
                            }else{
                                datas.addAll(lists);
                            }
                            adapter.notifyDataSetChanged();



                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
            }
        });
    }


    private void initListener(){
        lv_data.setXListViewListener(this);
        lv_data.setPullLoadEnable(true);
        lv_data.setPullRefreshEnable(true);

        lv_data.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Without a logged-in customer, every tap goes to the login screen instead of
                // opening the entry.
                if(GloData.getCustomerDTO()==null){
                    Intent lIntent = new Intent(ActionActivity.this, LoginActivity.class);
                    ActionActivity.this.startActivity(lIntent);
                    return;
                }
                // Position 0 is skipped and the other positions are shifted down by one to match
                // adapter items, e.g. tapping position 3 opens adapter item 2.
                if(i!=0){
                    Action action = (Action) adapter.getItem(i-1);
                    if(action!=null){
                        // Title, url and id are passed under the keys name, url and id.
                        Intent intent = new Intent(ActionActivity.this, WebViewActivity.class);
                        intent.putExtra("name",action.title);
                        intent.putExtra("url",action.url);
                        intent.putExtra("id",action.id);
                        startActivity(intent);
                    }
                }

            }
        });
    }


    private void initView(){
        TextView tv_title = (TextView) findViewById(R.id.tv_title);
        tv_title.setText("活动推荐");

        ImageView iv_left = (ImageView) findViewById(R.id.iv_left);
        iv_left.setVisibility(View.VISIBLE);

        //list
        lv_data = (XListView) findViewById(R.id.lv_data);
        iv_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_action);

        initView();
        addAction();
        loadData();
        initListener();
    }

    @Override
    public void onLoadMore() {
        // No upper bound is kept; a page past the end only shows the no-more-data message.
        pageNo++;
        loadData();
    }

    @Override
    public void onRefresh() {

        pageNo = 1;
        // The list is emptied and redrawn at once, before the page-1 response arrives.
        datas.clear();
        adapter.notifyDataSetChanged();
        loadData();
    }
}
