/*
 * Shows the loan products of one category in a paged list that supports pull-to-refresh and
 * load-more. onCreate takes a FastBean from the "fast" extra; its name titles the page and its id
 * is sent as categoryId on every list request. Rows collect in datas, which the adapter displays.
 * pageNo is shared state: onRefresh resets it to 1, onLoadMore raises it, and loadData both sends
 * it and uses it to decide whether results replace or extend the list. Tapping a row opens
 * WebViewActivity for that product, or LoginActivity when no customer is stored in GloData.
 */
package com.system.qmqb.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.system.qmqb.R;
import com.system.qmqb.adapter.TuiJianAdapter;
import com.system.qmqb.bean.FastBean;
import com.system.qmqb.bean.GloData;
import com.system.qmqb.bean.TuiJian;
import com.system.qmqb.cache.CacheMode;
import com.system.xmqb.callback.NetworkCallback;
import com.system.qmqb.http.client.HttpClient;
import com.system.qmqb.pull.XListView;
import com.system.qmqb.util.TitleBarHelper;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FastDetailActivity extends BaseActivity implements XListView.IXListViewListener{
    XListView lv_data;
    TuiJianAdapter adapter;
    FastBean fastBean;
    /**
     * The single list backing the adapter. It is handed over in addAction and afterwards only
     * cleared or extended in place.
     */
    List<TuiJian> datas = new ArrayList<>();
    /**
     * Page numbers start at 1, and page 1 is the only page that replaces existing rows.
     */
    int pageNo = 1;
    /**
     * 添加适配器
     */
    private void addAction() {
        adapter = new TuiJianAdapter(this);
        adapter.setMode(1);
        adapter.setItems(datas);
        lv_data.setAdapter(adapter);
    }

    /**
     * 监听
     */
    private void initListener() {
        // Makes this activity receive the onRefresh and onLoadMore callbacks and turns both
        // gestures on.
        lv_data.setXListViewListener(this);
        lv_data.setPullLoadEnable(true);
        lv_data.setPullRefreshEnable(true);
        lv_data.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if(GloData.getCustomerDTO() == null){
                    Intent intent = new Intent(FastDetailActivity.this,LoginActivity.class);
                    startActivity(intent);
                }else {
                    // Position 0 is skipped and the other positions are shifted down by one; for
                    // example, tapping position 3 opens adapter item 2.
                    if (position!=0){
                        TuiJian tuiJian = (TuiJian) adapter.getItem(position-1);
                        if (tuiJian!=null){
                            Intent intent = new Intent(FastDetailActivity.this,WebViewActivity.class);
                            intent.putExtra("name",tuiJian.name);
                            intent.putExtra("url",tuiJian.url);
                            intent.putExtra("id",tuiJian.id);
                            // flag travels as text. The from* extras tag the visit with the row's
                            // category, its tag and a fixed page name.
                            intent.putExtra("flag",""+tuiJian.flag);
                            intent.putExtra("fromCategoryId",tuiJian.currentCategoryId);
                            intent.putExtra("fromTagId",tuiJian.currentTagId);
                            intent.putExtra("fromPageName","快速贷款");
                            startActivity(intent);
                        }
                    }

                }
            }
        });
    }

    /**
     * 视图初始化
     */
    private void initView() {
        lv_data = (XListView) findViewById(R.id.lv_data);

    }

    /*
    * 加载列表数据
    * */
    public void loadData(final int id){
        String url= "https://api.service.example/api/loan/list";
        // Pages hold 10 rows. With this cache mode, onCacheResponse can receive a stored body and
        // onResponse a fetched one.
        HttpClient.get(url).tag(this)
                .cacheMode(CacheMode.FIRST_CACHE_THEN_REQUEST)
                .addParam("categoryId",""+id)
                .addParam("pageNo",""+pageNo)
                .addParam("pageSize","10").execute(new NetworkCallback<String>(FastDetailActivity.this, String.class,"加载中...") {
            @Override
            public void onCacheResponse(boolean fromCache, String s, Request request, Response response) {
                if(s!=null){

                    try {
                        JSONObject object = new JSONObject(s);
                        int code = object.getInt("statusCode");
                        // A cached body is used only for page 1 and is only appended. A later
                        // successful onResponse clears page 1 before adding its rows, so cached
                        // rows are replaced rather than duplicated.
                        if(code==200&&pageNo==1){
                            JSONArray arr = object.getJSONArray("data");

                            Gson gson = new Gson();
                            TypeToken<List<TuiJian>> listType = new TypeToken<List<TuiJian>>() {};
                            List<TuiJian> list = gson.fromJson(arr.toString(),listType.getType());
                            if(list!=null&&list.size()!=0){
                                datas.addAll(list);
                                adapter.notifyDataSetChanged();
                            }else{
                                ToastShow("暂无更多数据");
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onResponse(boolean fromCache, String s, Request request, Response response) {
                // Both spinners stop on every response, including non-200 replies and replies that
                // fail to parse.
                lv_data.stopLoadMore();
                lv_data.stopRefresh();
                if(s!=null){
                    try {
                        JSONObject object = new JSONObject(s);
                        int code = object.getInt("statusCode");

                        if(code==200){
                            // Page 1 drops any rows already shown, such as cached ones. Later
                            // pages append: for example, page 3 adds up to 10 rows after the 20
                            // already listed.
                            if(pageNo==1&&datas.size()>0) {
                                datas.clear();
                            }
                            JSONArray arr = object.getJSONArray("data");

                            Gson gson = new Gson();
                            TypeToken<List<TuiJian>> listType = new TypeToken<List<TuiJian>>() {};
                            List<TuiJian> list = gson.fromJson(arr.toString(),listType.getType());
                            if(list!=null&&list.size()!=0){
                                datas.addAll(list);
                                // Hands the same list back to the adapter so the new rows are
                                // displayed.
                                adapter.setItems(datas);
                            }else{
                                // An empty page leaves the rows as they are and only shows the "no
                                // more data" toast.
                                adapter.notifyDataSetChanged();
                                ToastShow("暂无更多数据");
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
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fast_detail);
        // The "fast" extra is cast to FastBean. Its id feeds this first load and every later
        // refresh and load-more.
        fastBean = (FastBean) getIntent().getSerializableExtra("fast");
        new TitleBarHelper(this).setTitle(fastBean.name,null);
        initView();
        addAction();
        initListener();
        loadData(fastBean.id);
    }


    @Override
    public void onLoadMore() {
        // The counter is raised before the request so that the next page is fetched.
        pageNo++;
        loadData(fastBean.id);
    }

    @Override
    public void onRefresh() {
        // The list is emptied at once. The page-1 response then fills it again.
        datas.clear();
        adapter.notifyDataSetChanged();
        pageNo = 1;
        loadData(fastBean.id);
    }
}
